/*
 * User profile read from JSON, plus a derived userRole that matches the user's numeric role ids
 * against the ids listed in UserRole.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class UserResponse(
    val id: Long?,
    val username: String?,
    @SerializedName("firstname")
    val firstName: String?,
    @SerializedName("lastname")
    val lastName: String?,
    @SerializedName("fullname")
    val fullName: String?,
    val email: String?,
    val description: String?,
    @SerializedName("profileimageurl")
    val image: String?,
    @SerializedName("profileimageurlsmall")
    val imageSmall: String?,
    val city: String?,
    val country: String?,
    val lang: String?,
    @SerializedName("customfields")
    val customFields: List<CustomField>?,
    val roles: List<Role>
) {
    /**
     * Recomputed on every access; the first role id in roles order that any enum entry lists wins,
     * so ids [7, 3, 5] give TEACHER even though 5 is STUDENT.
     */
    val userRole: UserRole
        get() {
            // Roles whose roleId is null are dropped here.
            val userRoleIds: MutableList<Int> =
                roles.mapNotNull(Role::roleId).toMutableList()
            for (userRoleId in userRoleIds) {
                for (userRole in UserRole.values()) {
                    // UNDEFINED has a null roleId array, so the safe call yields null and it never
                    // matches.
                    if (userRole.roleId?.let { roleIds -> roleIds.contains(userRoleId) } == true) {
                        return userRole
                    }
                }
            }
            // Reached when roles is empty or none of its ids appear in any entry.
            return UserRole.UNDEFINED
        }
}
