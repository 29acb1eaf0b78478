package com.e_i.presse.helpers.suggestion

/** How the user reached a content: from a list, from the home's headlines, or from outside (link, notification). */
enum class UserPath {
    LIST, HEADLINE, EXTERNAL
}
