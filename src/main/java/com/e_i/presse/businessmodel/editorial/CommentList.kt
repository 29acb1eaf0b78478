package com.e_i.presse.businessmodel.editorial

import com.e_i.presse.core.datasource.ListWithTotalSize

/** A page of the comments of a content, with their total number. */
class CommentList(comments: List<Comment>, totalSize: Int) : ListWithTotalSize<Comment>(comments, totalSize)
