package component

/** A part of the home screen that handles the back key itself. */
interface AppComponent {
    /** True when the back press was used here, e.g. to close a search. */
    fun onBackPressed(): Boolean
}
