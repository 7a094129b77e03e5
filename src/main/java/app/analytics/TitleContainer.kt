/*
 * Carries an optional title, subtitle and time as nullable strings together.
 */
package app.analytics

data class TitleContainer (val title:String?, val subTitle:String?, val time:String?)
