// Stand-in for the shrinker-renamed org.jsoup.nodes.Element (wraps the real element; jsoup builds the nodes itself).
package cc;

import java.util.ArrayList;
import java.util.List;
import org.jsoup.nodes.Element;

public final class h_2 {
    /** The real jsoup element (a Document for zb.a_2.a). */
    public final Element element;

    public h_2(Element element) { this.element = element; }

    public static List<h_2> of(List<Element> elements) {
        List<h_2> out = new ArrayList<>(elements.size());
        for (Element e : elements) out.add(new h_2(e));
        return out;
    }

    /** getElementsByClass. */
    public List<h_2> N(String className) { return of(element.getElementsByClass(className)); }
    /** getElementsByTag. */
    public List<h_2> O(String tagName) { return of(element.getElementsByTag(tagName)); }
    /** hasClass. */
    public boolean P(String className) { return element.hasClass(className); }
    /** hasText. */
    public boolean Q() { return element.hasText(); }
    /** html. */
    public String R() { return element.html(); }
    /** ownText (the shrunk letter sits between html and text; ownText is the likely original). */
    public String T() { return element.ownText(); }
    /** text. */
    public String W() { return element.text(); }
    /** remove. */
    public void z() { element.remove(); }

    /** Document.findFirstElementByTagName(tag, root): first element named tag at or under root, or null. */
    public h_2 Y(String tagName, h_2 root) {
        Element found = root.element.getElementsByTag(tagName).first();
        return found == null ? null : new h_2(found);
    }

    @Override public String toString() { return element.toString(); }
}
