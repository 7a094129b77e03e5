/*
 * Gson-mapped role record; the JSON keys roleid and shortname fill roleId and shortName.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class Role(

	@field:SerializedName("roleid")
	val roleId: Int?,

	val name: String?,

	@field:SerializedName("shortname")
	val shortName: String?
)
