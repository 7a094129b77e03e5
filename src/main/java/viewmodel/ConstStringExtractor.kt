package viewmodel

import kotlin.jvm.internal.Ref

// Stores the quoted text that follows `const string =  "` in the matched value.
class ConstStringExtractor(private val extracted: Ref.ObjectRef<String?>) :
    Function1<MatchResult, String> {
    /**
     * The prefix contains two spaces. When it is absent, substringAfter returns the whole match.
     */
    override fun invoke(it: MatchResult): String {
        val s = it.value
        val afterPrefix = s.substringAfter(
            "const string =  \""
        )
        extracted.element = afterPrefix.substringBefore(
            "\""
        )
        // Returning an empty string removes the match when used as a Regex.replace transform.
        return ""
    }

}
