package com.e_i.presse.repository.content.`object`

/**
 * An item of a list-by-block or content list screen. Two items are the same item when equals says
 * so (the list's DiffUtil relies on it); by default only an item is itself.
 */
abstract class ItemBase
