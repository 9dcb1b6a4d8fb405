package com.tp.inappbilling.ui

/** The plans the subscription screens offer. */
object IAPActivity {
    enum class PlanType { YEAR_TRIAL, MONTHLY }
}
