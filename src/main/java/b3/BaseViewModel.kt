package b3

import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel()
