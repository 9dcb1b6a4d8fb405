package n4

import androidx.lifecycle.MutableLiveData

class LoadingLiveData<T> : MutableLiveData<T>()
