/*
 * Loads the category list once, at creation, on the IO dispatcher and publishes it through
 * categories.
 */
package com.melretix.entertainment.ringsfree.ui.category

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import com.melretix.entertainment.ringsfree.data.repository.CategoryRepository
import com.melretix.entertainment.ringsfree.model.ObjectCateJson
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CategoryViewModel @Inject constructor(
    private val categoryRepository: CategoryRepository
) : BaseViewModel() {

    /**
     * Written with postValue because the repository callback runs off the main thread. It stays
     * unset on failure, since onError is empty.
     */
    val categories = MutableLiveData<List<ObjectCateJson.Category>>()

    init {
        getCategoryList()
    }

    private fun getCategoryList() {
        viewModelScope.launch(Dispatchers.IO) {
            categoryRepository.getCategories(onSuccess = {
                categories.postValue(it)
            }, onError = {

            })
        }
    }

    companion object {

    }
}
