/*
 * Builds an HTML string from an ordered list of styled fragments. Each HtmlObject subclass starts
 * from a fixed markup template, and its chainable methods wrap that content in more tags, changing
 * it in place. add appends a line break unless skipBreak is set, and generateHtml joins the
 * fragments in the order they were added, with no separator.
 */
package com.brarora.androidapp.fooddiary.domain.usecase.export

class HtmlBuilder {

    private val objectList = ArrayList<HtmlObject>()

    fun clear() = objectList.clear()

    /**
     * Returns the list's add result; because br() changes the object itself, the caller's
     * reference also carries the break afterwards.
     */
    fun add(htmlObject: HtmlObject, skipBreak: Boolean = false)
        = objectList.add(if (skipBreak) htmlObject else htmlObject.br())

    fun generateHtml(): String = objectList.joinToString("") { it.html }

    sealed class HtmlObject(private var content: String) {
        val html get() = content

        /**
         * Each modifier wraps the current content, so call order decides nesting:
         * HtmlText("a").bold().center() gives <div align="center"><b>a</b></div>.
         */
        fun center() = apply { content = "<div align=\"center\">$content</div>" }
        fun left() = apply { content = "<div align=\"left\">$content</div>" }
        fun right() = apply { content = "<div align=\"right\">$content</div>" }
        fun br() = apply { content = "$content</br>" }
        fun prebr() = apply { content = "</br>$content" }
        fun line() = apply { content = "$content<hr>" }
        fun bold() = apply { content = "<b>$content</b>" }

        /**
         * Always adds with a trailing break, since skipBreak keeps its default.
         */
        fun addTo(builder: HtmlBuilder) = builder.add(this)
    }

    class HtmlText(text: String) : HtmlObject(text)

    class HtmlEmpty : HtmlObject("")

    class HtmlLink(text: String, href: String)
        : HtmlObject("<a href=\"$href\">$text</a>")

    class HtmlLargeLabelText(label: String, text: String)
        : HtmlObject("<b><font color=\"008788\" size=\"4\">$label</font></b> &nbsp &nbsp" +
            "<b><font size=\"5\">$text</font></b>")

    class HtmlLabelText(label: String, text: String)
        : HtmlObject("<font color=\"009798\">$label</font> &nbsp &nbsp $text")

    class HtmlSectionSubTitle(title: String)
        : HtmlObject("<b><font color=\"F76F01\" size=\"5\">$title</font></b>")

    class HtmlTitle(title: String)
        : HtmlObject("<b><font color=\"f1b827\" size=\"18\">$title</font></b>")

    class HtmlDateHeader(dateString: String)
        : HtmlObject("<b><font color=\"white\" style=\"background-color:F76F01;\" size=\"6\">$dateString</font></b>")

    class HtmlImage(imageName: String) : HtmlObject("<img src=\"$imageName\">")
}
