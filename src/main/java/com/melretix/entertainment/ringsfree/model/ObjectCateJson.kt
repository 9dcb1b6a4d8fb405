/*
 * Wraps a list of categories, and every field defaults to empty or zero.
 */
package com.melretix.entertainment.ringsfree.model

class ObjectCateJson(val data: List<Category> = emptyList()) {
    class Category(val id: String = "", val name: String = "", val count: Int = 0)
}
