/*
 * Orders UserResponse objects by fullName using compareValues, which sorts null names first.
 */
package viewmodel

import com.ixletix.online.campus.data.model.UserResponse

class UserNameComparator : Comparator<Any> {
    override fun compare(o1: Any, o2: Any): Int {
        return compareValues(
            (o1 as UserResponse).fullName,
            (o2 as UserResponse).fullName
        )
    }
}
