package com.evdarix.mlks.module.abstracts

/**
 * The parts of a module triad: the view, the interactors it reads from and the presenter that the
 * view drives through its lifecycle.
 */
interface BaseContract {

    interface View

    interface Interactor

    interface Presenter {
        fun onViewCreated()
        fun onViewStarted()
        fun onViewResumed()
        fun onViewPaused()
        fun onViewStopped()
        fun onViewDestroyed()
    }
}
