package base

import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel()
