/*
 * Content kinds offered for filtering: ALL plus four single kinds.
 */
package com.e_i.presse.businessmodel.menu

enum class ContentTypeFilter { ALL, ARTICLE, GALLERY, VIDEO, AUDIO }
