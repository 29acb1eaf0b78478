package com.e_i.presse.businessmodel.purchase

/** The look of the in-app offer page. */
enum class ProductTheme {
    BLUE, RED, WHITE_BLUE, WHITE_RED, BLACK, GREEN, LUCK, SUMMER, WINTER_SALES, BACK_TO_SCHOOL, CHRISTMAS,
    FLASH_SALES, GIFT_CARD
}
