/*
 * Shows an essay question either as a read-only rendered page or as an editable rich-text editor,
 * both inside a WebView placed in essayContentLayout. In the read-only path, loadContent wraps the
 * content with the theme stylesheet and runs it through Utils.getHtmlWithToken asynchronously;
 * EssayLoadHandler then builds the WebView and reveals it. In the preview path, setEssayContent
 * builds an editor page once and exposes an "android" JavaScript bridge. Through that bridge the
 * page reports edits back to currentText, to the one-shot onTextReady callback and to the
 * OnTextChangedListener. The pending subscription lives in disposables, which is cleared when the
 * view is detached.
 */
package com.ixletix.online.campus.view

import io.reactivex.functions.Consumer
import io.reactivex.disposables.CompositeDisposable
import android.content.Context
import android.os.Build
import android.text.Html
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout

import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.Utils

import di.AppComponent
import app.analytics.ProgressCallback
import app.analytics.SessionStore

import kotlinx.android.synthetic.main.view_essay.view.*

class EssayView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    // Set on the first loadContent call; while it is true, later calls return immediately without
    // rebuilding the page.
    private var isLoading = false
    // Holds the token-HTML subscription so that onDetachedFromWindow can cancel delivery to a view
    // that is no longer attached.
    private val disposables = CompositeDisposable()
    // Created only by the first preview call to setEssayContent; once it is non-null, later
    // preview calls do not build a second editor.
    var mEditorWebView: WebView? = null
    // Latest essay HTML. setEssayContent seeds it, then the editor bridge replaces it; it becomes
    // "" whenever the editor's visible text is blank.
    var currentText = ""
    // One-shot receiver for onGetText: it is invoked once and then cleared, so a caller must set
    // it again before each request.
    var onTextReady: ((String) -> Unit)? = null
    private var textChangeListener: OnTextChangedListener? = null
    // Assigned in init and read for the auth token when loading content and rendering HTML titles.
    lateinit var mDataStorageHelper: SessionStore

    init {
        View.inflate(context, R.layout.view_essay, this)

        // Give each instance's container its own id
        essayContentLayout.id = essayContentLayout.hashCode()
        // Resolved here so that loadContent and setEssayContent can read the token right after
        // construction.
        mDataStorageHelper = OnlineCampusApplication.getAppComponent().dataStorageHelperProvider.get()
    }

    // Renders content read-only. The finished WebView is added later by EssayLoadHandler, on
    // whatever thread the Utils.getHtmlWithToken stream delivers.
    fun loadContent(content: String) {
        if (isLoading) return
        isLoading = true

        // Drops any page or editor already in the container before the new page is attached.
        essayContentLayout.removeAllViews()

        val viewContext = context
        if (viewContext != null) {
            val html = Utils.buildHtml(CampusContentUtils.getThemeCssUrl(), content)

            // The container is switched to WRAP_CONTENT so that it grows to the height of the
            // rendered page instead of a fixed size.
            val layoutParams = essayContentLayout.layoutParams
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            essayContentLayout.layoutParams = layoutParams

            // The token may be null. getHtmlWithToken receives "" in that case, while EssayLoadHandler
            // gets the nullable value unchanged.
            val token = mDataStorageHelper.getToken()
            // Kept in disposables so that detaching the view stops the handler from adding a
            // WebView afterwards.
            disposables.add(Utils.getHtmlWithToken(html, token ?: "", false)
                    .subscribe(EssayLoadHandler<String>(viewContext, token, this, content)))
        }
    }

    fun setEssayContent(title: String, content: String, isPreview: Boolean) {
        // Plain titles have entities unescaped and are flattened to trimmed text with no styling.
        // For example, "  Q&amp;A " becomes "Q&A".
        if (Utils.containsHtmlTags(title)) {
            // Titles with markup keep their formatting through Utils.setTitleHtml, which receives
            // the token or "" when there is none.
            Utils.setTitleHtml(context, titleTextView, title, mDataStorageHelper.getToken() ?: "")
        } else {
            titleTextView.text = Utils.htmlToSpanned(Utils.unescapeHtml(title))?.trim().toString()
        }

        // Stored before either path runs, so currentText holds the given content until the editor
        // reports its first change.
        this.currentText = content

        if (!isPreview) {
            loadContent(content)
        } else {
            // The editor page is built only once per view; later preview calls just update the
            // title and currentText.
            if (mEditorWebView == null) {
                // The progress bar is shown at elevation 0 until the page signals completion
                // through onProgressComplete.
                progressBar.elevation = 0f
                progressBar.visibility = View.VISIBLE

                // The content is HTML-encoded before it goes into the textarea's %s, so the
                // textarea's value decodes back to the original markup. For example, "<p>Hi</p>"
                // is written as "&lt;p&gt;Hi&lt;/p&gt;". The editor initialises from that value,
                // and its contentChanged event calls window.android.onTextChanged with the
                // editor's HTML.
                mEditorWebView = Utils.createWebView(context, """<html><head>
    <meta charset="utf-8">

            <style>
                li.ALL, li.FACULTY {font-weight: bold;}
                li.STUDENT .fr-badge {display: none;}
                .fr-badge {
                    color: #000;
                    background-color: #eee;
                    padding: 4 8 4 8;
                    border-radius: 10px;
                    font-size: 9px;
                    top: -3px;
                    position: relative;
                }
                
                .fr-toolbar .fr-command.fr-btn, .fr-popup .fr-command.fr-btn {
                    background: 0 0 !important;
                }
                
                .fr-toolbar .fr-command.fr-btn.fr-disabled, .fr-popup .fr-command.fr-btn.fr-disabled {
                    color: #bdbdbd !important;
                }
                
                .fr-toolbar .fr-command.fr-btn.fr-active, .fr-popup .fr-command.fr-btn.fr-active {
                    color: #1e88e5 !important;
                    background: 0 0 !important;
                }
                
                .fr-command.fr-btn+.fr-dropdown-menu .fr-dropdown-wrapper .fr-dropdown-content ul.fr-dropdown-list li {
                }
                
                .fr-command.fr-btn+.fr-dropdown-menu .fr-dropdown-wrapper .fr-dropdown-content ul.fr-dropdown-list li:before {
                    content: none !important;
                }
                
                .fr-checkbox-line {
                    display: none;
                }
                
                .fr-popup .fr-action-buttons button.fr-command {
                    color: #0098f7 !important;
                    background: 0 0 !important;
                    font-weight: 400 !important;
                    text-transform: unset !important;
                }
            </style>
                
            <link href="https://cdn.jsdelivr.net/npm/froala-editor@latest/css/froala_editor.pkgd.min.css" rel="stylesheet" type="text/css" />
            
            <!-- Include Tribute.js style. -->
            <link rel="stylesheet" href="https://cdn.jsdelivr.net/npm/tributejs@3.5.3/dist/tribute.css"/>
            <!-- Include Tribute.js javascript. -->
            <script src="https://cdn.jsdelivr.net/npm/tributejs@3.5.3/dist/tribute.js"></script>

            <script type="text/javascript" src="https://cdn.jsdelivr.net/npm/froala-editor@latest/js/froala_editor.pkgd.min.js"></script>
            <script type="text/javascript" src="https://cdnjs.cloudflare.com/ajax/libs/jquery/1.11.0/jquery.min.js"></script>
            <script>
                if(!document.__defineGetter__) {
                    Object.defineProperty(document, 'cookie', {
                        get: function(){return ''},
                        set: function(){return true},
                    });
                } else {
                    document.__defineGetter__("cookie", function() { return '';} );
                    document.__defineSetter__("cookie", function() {} );
                }
                
                var globalEditor;
                
                $(function() {
                    const toolbarButtons = [
                        'bold', 'italic', 'underline', 'strikeThrough','undo',
                        'redo', 'formatUL', 'formatOL', 'insertLink', 'insertImage']
                    const pluginsEnabled = ['help', 'link', 'lists', 'file', 'video', 'image']
                    
                    var tribute = new Tribute({values: [],
                        menuItemTemplate: function (item) {
                            return item.original.userName;
                        },
                        
                        selectTemplate: function(item) {
                            let userId = item.original.userId;
                            let name = item.original.userName;
                            let baseUrl = item.original.baseUrl;
                            let courseId = item.original.courseId;
                            
                            return '<span class="fr-deletable fr-tribute"><a href="' + baseUrl + 'user/view.php?id=' + userId + '&amp;course=' + courseId + '" target="_blank" userid="' + userId + '">@' + name + '</a></span>';
                        },
                        
                        lookup: 'userName',
                        requireLeadingSpace: false
                    })
  
                    globalEditor = new FroalaEditor('textarea', {
                        theme: 'royal',
                        toolbarButtons,
                        pluginsEnabled,
                        listAdvancedTypes: false,
                        toolbarSticky: false,
                        heightMin: 250,
                        linkEditButtons: ['linkOpen', 'linkEdit', 'linkRemove'],
                        linkInsertButtons: ['linkBack'],
                        imageInsertButtons: ['imageByURL'],
                        imageEditButtons: ['imageRemove', 'imageAlt'],
                        imageUploadRemoteUrls: false,
                        videoInsertButtons: ['videoByURL'],
                        videoEditButtons: ['videoRemove'],
                        videoResize: false,
                        videoMove: false,
                        events: {
                            contentChanged: function (e) {
                                let editor = this;
                        
                                try { javascript:window.android.onTextChanged(editor.html.get(true)); } catch(err) { }
                                try { javascript:window.android.onGetWordsCount(getStats(editor.html.get(true)).words); } catch(err) { }
                            },
                            
                            initialized: function() {
                                let editor = this;

                                tribute.attach(editor.el)

                                editor.events.on('keydown', function(e) {
                                    if (e.which == FroalaEditor.KEYCODE.ENTER && tribute.isActive) {
                                        return false;
                                    }
                                }, true);
                            }
                        },
                        key: 'FROALA_LICENSE_KEY'})
                });
                    
                function getStats(text) {
                    text = jQuery(text).text();
                
                    return {
                        chars: text.length,
                        words: (text.match(/[\w\u2019\'-]+/g) || []).length
                    };
                }
            </script>
        </head><body><textarea id="mytextarea">%s</textarea></body></html>""".format(TextUtils.htmlEncode(content)), progressCallback = object : ProgressCallback {
                    // Reveals the container and hides the spinner once the editor page reports
                    // that loading has finished.
                    override fun onProgressComplete() {
                        essayContentLayout?.visibility = View.VISIBLE
                        progressBar?.visibility = View.GONE
                    }
                })
                mEditorWebView?.settings?.useWideViewPort = false

                // Callbacks invoked by the editor page
                mEditorWebView?.addJavascriptInterface(object : Any() {
                    @JavascriptInterface
                    fun onGetText(text: String) {
                        // The HTML is parsed to Spanned only to measure its visible text; the raw
                        // HTML is what gets stored and delivered.
                        val content = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
                        } else {
                            Html.fromHtml(text)
                        }

                        // Markup that holds no visible characters counts as empty. For example,
                        // "<p><br></p>" parses to whitespace, trims to "", and so currentText
                        // becomes "".
                        if (TextUtils.isEmpty(content.trim())) {
                            currentText = ""
                            onTextReady?.invoke("")
                        } else {
                            currentText = text

                            onTextReady?.invoke(text)
                        }

                        // Cleared after each call, so one request yields exactly one callback.
                        onTextReady = null
                    }

                    @JavascriptInterface
                    fun onTextChanged(text: String) {
                        val content = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
                        } else {
                            Html.fromHtml(text)
                        }

                        currentText = if (TextUtils.isEmpty(content.trim())) {
                            ""
                        } else {
                            text
                        }

                        // The listener always receives the normalised value, either "" or the full
                        // HTML, never blank markup.
                        textChangeListener?.onTextChanged2(currentText)
                    }
                }, "android")

                // Lets the WebView take focus when touched, so the editor can receive typed input.
                mEditorWebView?.isFocusable = true
                mEditorWebView?.isFocusableInTouchMode = true

                essayContentLayout.addView(mEditorWebView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
        }
    }

    // clear() disposes the pending subscription but leaves the composite usable, so a later
    // loadContent can still add to it.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        disposables.clear()
    }

    fun setOnTextChangedListener(l: OnTextChangedListener) {
        this.textChangeListener = l
    }

    // Receives the editor's current HTML, or "" when it is blank, after each change reported by
    // the page.
    interface OnTextChangedListener {
        fun onTextChanged2(text: String)
    }

    // Receives the token-processed HTML and attaches a read-only WebView for it to the owning
    // EssayView.
    private class EssayLoadHandler<in T> constructor(private val context: Context, private val token: String?, private val view: EssayView, extra: String?) :
            Consumer<Any?> {

        override fun accept(t: Any?) {
            // The stream is expected to emit a String; any other value fails this cast with a
            // ClassCastException.
            val content = t as String

            val baseUrl = CampusContentUtils.baseUrl

            // The base URL and the token are passed along so that the page's relative links and
            // authenticated requests resolve against the campus site.
            val webView = Utils.createWebView(context, content, baseUrl, token)
            webView.webChromeClient = WebChromeClient()

            view.essayContentLayout?.addView(webView)
            // The container is revealed and the spinner hidden only after the WebView has been
            // added.
            view.essayContentLayout?.visibility = View.VISIBLE
            view.progressBar?.visibility = View.GONE
        }
    }
}
