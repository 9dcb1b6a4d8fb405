/*
 * A MutableLiveData subclass that adds nothing and differs only in its type.
 */
package utils

import androidx.lifecycle.MutableLiveData

class LoadingLiveData<T> : MutableLiveData<T>()
