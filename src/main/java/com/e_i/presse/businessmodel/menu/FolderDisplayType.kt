/*
 * Three ways a folder is laid out: fold, matrix or scroll.
 */
package com.e_i.presse.businessmodel.menu

enum class FolderDisplayType { FOLD, MATRIX, SCROLL }
