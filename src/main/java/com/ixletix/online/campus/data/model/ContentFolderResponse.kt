/*
 * Response model holding a nullable list of content folders, extending BaseResponse.
 */
package com.ixletix.online.campus.data.model

data class ContentFolderResponse(
    val folders: List<ContentFolderItem>?
) : BaseResponse()
