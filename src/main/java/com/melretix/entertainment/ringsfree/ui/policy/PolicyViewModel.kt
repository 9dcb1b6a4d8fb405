/*
 * Declares an injectable view model that adds no state or behaviour to BaseViewModel.
 */
package com.melretix.entertainment.ringsfree.ui.policy

import base.BaseViewModel

import javax.inject.Inject

class PolicyViewModel @Inject constructor() : BaseViewModel()
