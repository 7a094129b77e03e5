/*
 * Feeds a RecyclerView with a mixed list of course modules, units, caption strings, module
 * captions and divider rows, and picks a layout from the runtime type of each item. A brand color
 * is resolved once in init. It tints the hidden-state cards when rows are created and the module
 * progress bar when rows are bound. onBindViewHolder resets each recycled holder, works out module
 * progress, titles and restrictions, and lays out each unit by looking at its neighbouring units.
 * It then attaches small listener classes from ModuleViewHolder. Some report a module or unit id
 * to the ModuleActionListener; others forward a text click to the row's card, so the card's
 * listener decides what any click does.
 */
package app.ui.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.analytics.CourseUnitMapper
import app.analytics.SchoolRepository
import com.getsmarter.onlinecampus.R
import com.google.android.material.card.MaterialCardView
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.textview.MaterialTextView
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.CourseModule
import com.ixletix.online.campus.data.model.CourseModuleCaption
import com.ixletix.online.campus.data.model.CourseModuleUnit
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.Utils
import kotlin.math.roundToInt

/**
 * The list starts empty, so getItemCount returns 0 until setItems or the items property supplies
 * data.
 */
class CourseModuleAdapter(
    val listener: ModuleActionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The JVM setter is renamed because the property's default setter setItems(List) would have
     * the same JVM signature as the explicit setItems function below. Kotlin code that assigns
     * items directly does not call notifyDataSetChanged.
     */
    @set:JvmName("assignItems")
    var items: List<Any>
    /**
     * Null means no brand tint, so the colors defined in the layouts stay in place. It is set only
     * in init.
     */
    var brandColor: Int? = null

    /**
     * Receives the outcome of row clicks; the ids passed are the item ids converted to Long.
     */
    interface ModuleActionListener {
        fun onModuleClicked(moduleId: Long)
        fun onUnitClicked(unitId: Long)
        fun onLinkClicked(unitId: Long, url: String?, buttonText: String?)
    }

    init {
        items = ArrayList()
        // Project type 1 always uses the gsPink resource. Any other project type parses the
        // selected school's color string with Color.parseColor, for example a #RRGGBB string. It
        // leaves brandColor null when there is no selected school or no color.
        if (SchoolRepository.getProjectType() == 1) {
            brandColor = ContextCompat.getColor(OnlineCampusApplication.getInstance(), R.color.gsPink)
        } else {
            val selectedSchool = SchoolRepository.getSelectedSchool()
            if (selectedSchool != null && selectedSchool.brandColor != null) {
                brandColor = Color.parseColor(selectedSchool.brandColor)
            }
        }
    }

    /**
     * Replaces the whole list and redraws every row. The list is held as given, not copied, so
     * later changes the caller makes to it are read by the adapter without any notify call.
     */
    fun setItems(modules: List<Any>) {
        items = modules
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    // 0 = unit, 1 = module, 2 = caption text, 3 = module caption, 4 = divider
    override fun getItemViewType(position: Int): Int {
        // Checks run in order on the runtime class. Any object that is none of the four known
        // types falls through to 4 and gets the divider layout, whatever its content.
        val item = items[position]
        return if (item is CourseModuleUnit) {
            0
        } else if (item is CourseModule) {
            1
        } else if (item is CourseModuleCaption) {
            3
        } else if (item is String) {
            2
        } else {
            4
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding: View
        // Brand tint is applied only when a holder is created, so existing rows keep their tint if
        // brandColor changes later. Alpha 0x66 is 102 of 255 (about 40%) for the stroke, and 0x33
        // is 51 of 255 (about 20%) for the foreground overlay.
        if (viewType == 0) {
            binding = LayoutInflater.from(parent.context).inflate(R.layout.item_course_unit, parent, false)
            if (brandColor != null) {
                binding.findViewById<MaterialCardView>(R.id.hiddenUnitCardView).setStrokeColor(ColorUtils.setAlphaComponent(brandColor!!, 0x66))
                binding.findViewById<MaterialCardView>(R.id.hiddenUnitCardView).setCardForegroundColor(ColorStateList.valueOf(ColorUtils.setAlphaComponent(brandColor!!, 0x33)))
            }
        } else if (viewType == 1) {
            binding = LayoutInflater.from(parent.context).inflate(R.layout.item_course_module, parent, false)
            if (brandColor != null) {
                binding.findViewById<MaterialCardView>(R.id.hiddenModuleIcon).setStrokeColor(ColorUtils.setAlphaComponent(brandColor!!, 0x66))
                binding.findViewById<MaterialCardView>(R.id.hiddenModuleIcon).setCardForegroundColor(ColorStateList.valueOf(ColorUtils.setAlphaComponent(brandColor!!, 0x33)))
            }
        } else if (viewType == 2) {
            binding = LayoutInflater.from(parent.context).inflate(R.layout.item_caption, parent, false)
        } else if (viewType == 3) {
            binding = LayoutInflater.from(parent.context).inflate(R.layout.item_module_caption, parent, false)
        } else {
            binding = LayoutInflater.from(parent.context).inflate(R.layout.item_divider, parent, false)
        }
        // Every layout is wrapped in ModuleViewHolder, which is what lets onBindViewHolder cast
        // without a type check.
        return ModuleViewHolder(binding)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as ModuleViewHolder
        if (getItemViewType(position) == 1) {
            // Module rows: the divider under the row is hidden only when the module is the last
            // item of the whole list, not the last module.
            if (position + 1 == itemCount) {
                holder.itemView.findViewById<View>(R.id.divider).visibility = View.GONE
            } else {
                holder.itemView.findViewById<View>(R.id.divider).visibility = View.VISIBLE
            }
            val module = items[position] as CourseModule
            val mContext = holder.itemView.context
            // An availability string that is null or empty means no restriction.
            val hasRestriction = module.availability != null && !module.availability!!.isEmpty()
            var description = module.summary
            val name = if (module.name != null) HtmlUtils.fromHtml(module.name)?.toString()?.trim() else null
            if (module.units == null || module.units!!.isEmpty()) {
                holder.itemView.findViewById<Group>(R.id.progress).visibility = View.GONE
            } else {
                // Units with no completion state are left out of both counts, and only state 1
                // counts as complete. Example: 4 units with a state, 3 of them with state 1, gives
                // 3 / 4 * 100 = 75. Two of 3 gives 66.67, which rounds to 67.
                val unitsWithState = module.units!!.filter { courseModuleUnit -> courseModuleUnit.completionData?.state != null }
                val completedUnits = unitsWithState.filter { courseModuleUnit -> courseModuleUnit.completionData?.state == 1 }
                if (!unitsWithState.isEmpty()) {
                    val progress = (completedUnits.size.toFloat() / unitsWithState.size * 100).roundToInt()
                    // A literal percent sign is appended after formatting, so the string resource
                    // receives only the number.
                    val progressText = holder.itemView.context.getString(R.string.course_progress, progress) + "%"
                    holder.itemView.findViewById<LinearProgressIndicator>(R.id.moduleProgress).progress = progress
                    holder.itemView.findViewById<MaterialTextView>(R.id.progressText).text = progressText
                    if (brandColor != null) {
                        holder.itemView.findViewById<LinearProgressIndicator>(R.id.moduleProgress).setIndicatorColor(brandColor!!)
                    }
                    holder.itemView.findViewById<Group>(R.id.progress).visibility = View.VISIBLE
                } else {
                    holder.itemView.findViewById<Group>(R.id.progress).visibility = View.GONE
                }
            }

            // These resets undo the title, the 5-line limit and the listeners left by a previous bind of this
            // holder.
            holder.itemView.findViewById<MaterialTextView>(R.id.courseSectionName).maxLines = Int.MAX_VALUE
            holder.itemView.findViewById<MaterialTextView>(R.id.courseSectionName).text = null
            holder.itemView.findViewById<MaterialTextView>(R.id.courseSectionName).foreground = null
            holder.itemView.findViewById<MaterialTextView>(R.id.courseSectionName).setOnClickListener(null)
            holder.itemView.findViewById<MaterialTextView>(R.id.courseSectionModulesCount).setOnClickListener(null)
            // When the name is null, or empty after HTML conversion and trimming, the title comes
            // from the module's units instead, by a rule that depends on the project type.
            if (!name.isNullOrEmpty()) {
                holder.itemView.findViewById<MaterialTextView>(R.id.courseSectionName).text = name
            } else {
                if (SchoolRepository.getProjectType() == 0) {
                    // Without a module name, the first label unit provides the title
                    val labelUnit = module.units?.find { courseModuleUnit -> CampusContentUtils.moduleTypeOf(courseModuleUnit.moduleTypeName.toString()) === CampusContentUtils.ModuleType.LABEL }
                    if (labelUnit != null) {
                        val dataset = CourseUnitMapper.buildUnitText(labelUnit)
                        // If the label has no subtitle, the title stays empty from the reset
                        // above. The 5-line limit applies only to a title taken from a label.
                        if (dataset.subTitle != null) {
                            holder.itemView.findViewById<MaterialTextView>(R.id.courseSectionName).text = HtmlUtils.fromHtml(dataset.subTitle)?.trim().toString()
                            holder.itemView.findViewById<MaterialTextView>(R.id.courseSectionName).maxLines = 5
                        }
                    } else {
                        // When there is no label unit, or no units at all, the generic modules
                        // title is used.
                        holder.itemView.findViewById<MaterialTextView>(R.id.courseSectionName).setText(R.string.modules_general)
                    }
                } else {
                    // For other project types the first unit, of any type, supplies the title. Its
                    // subtitle, when present, replaces the module summary as the description shown
                    // below.
                    val unit = module.units?.getOrNull(0)
                    if (unit != null) {
                        val dataset = CourseUnitMapper.buildUnitText(unit)
                        if (dataset.title != null) {
                            Utils.setSpannedTextToTextView(dataset.title!!, holder.itemView.findViewById<MaterialTextView>(R.id.courseSectionName))
                        }
                        description = dataset.subTitle ?: description
                    }
                }
            }
            // The description view is shown only for non-empty text. Its visibility also decides
            // further down whether it gets a click listener.
            if (!description.isNullOrEmpty()) {
                Utils.setSpannedTextToTextView(description, holder.itemView.findViewById<MaterialTextView>(R.id.courseSectionModulesCount))
                holder.itemView.findViewById<MaterialTextView>(R.id.courseSectionModulesCount).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<MaterialTextView>(R.id.courseSectionModulesCount).visibility = View.GONE
            }
            if (module.includedUnitTypes.isNullOrEmpty()) {
                holder.itemView.findViewById<MaterialTextView>(R.id.includedUnitTypesTextView).visibility = View.GONE
            } else {
                holder.itemView.findViewById<MaterialTextView>(R.id.includedUnitTypesTextView).text = module.includedUnitTypes
                holder.itemView.findViewById<MaterialTextView>(R.id.includedUnitTypesTextView).visibility = View.VISIBLE
            }
            // A null visible flag is treated like any value other than 1, so the hidden marker
            // shows.
            if (module.visible == null || module.visible != 1) {
                holder.itemView.findViewById<MaterialCardView>(R.id.hiddenModuleIcon).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<MaterialCardView>(R.id.hiddenModuleIcon).visibility = View.GONE
            }
            if (hasRestriction) {
                // Availability that contains a link tag is rendered through Utils.showHtmlInView
                // while the progress bar shows. ProgressBarHider hides the bar when showHtmlInView
                // calls its exec. Plain availability is converted from HTML directly and needs no
                // bar.
                if (module.availability != null && module.availability!!.contains("<a href=")) {
                    holder.itemView.findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
                    Utils.showHtmlInView(mContext, holder.itemView.findViewById<MaterialTextView>(R.id.restrictedModuleText), module.availability, "", false, ModuleViewHolder.ProgressBarHider(holder))
                } else {
                    holder.itemView.findViewById<MaterialTextView>(R.id.restrictedModuleText).text = HtmlUtils.fromHtml(module.availability)
                    holder.itemView.findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                }
                holder.itemView.findViewById<FrameLayout>(R.id.restrictedModuleTextWrapper).visibility = View.VISIBLE
                holder.itemView.findViewById<MaterialCardView>(R.id.restrictedModuleIcon).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                holder.itemView.findViewById<FrameLayout>(R.id.restrictedModuleTextWrapper).visibility = View.GONE
                holder.itemView.findViewById<MaterialCardView>(R.id.restrictedModuleIcon).visibility = View.GONE
            }
            val colorFromRes: Int
            // Only userVisible == true makes the module clickable; null and false both take the
            // disabled branch. The title and the description forward their clicks to the card,
            // whose listener reports the module id.
            if (module.userVisible == true) {
                holder.itemView.findViewById<MaterialTextView>(R.id.courseSectionName).setOnClickListener(ModuleViewHolder.CardClickListener(holder))
                HtmlUtils.setLinkStyle(holder.itemView.findViewById<MaterialTextView>(R.id.courseSectionName))
                if (holder.itemView.findViewById<MaterialTextView>(R.id.courseSectionModulesCount).visibility == View.VISIBLE) {
                    holder.itemView.findViewById<MaterialTextView>(R.id.courseSectionModulesCount).setOnClickListener(ModuleViewHolder.ModuleCardClickListener(holder))
                }

                holder.itemView.findViewById<MaterialCardView>(R.id.item).setOnClickListener(ModuleViewHolder.CourseModuleClickListener(this, module))
                holder.itemView.findViewById<MaterialTextView>(R.id.courseSectionName).setTextColor(ContextCompat.getColor(mContext, R.color.colorOnSurface))
                colorFromRes = ContextCompat.getColor(holder.itemView.context, R.color.colorPrimary)
            } else {
                // The card listener is removed because the holder may earlier have shown a
                // clickable module. The final block then also clears the card foreground, since
                // the card has no listener.
                holder.itemView.findViewById<MaterialCardView>(R.id.item).setOnClickListener(null)
                colorFromRes = ContextCompat.getColor(mContext, R.color.colorOnSecondary)
                holder.itemView.findViewById<MaterialTextView>(R.id.courseSectionName).setTextColor(colorFromRes)
            }
            // The picture tint follows the same choice: primary for clickable modules, the muted
            // color otherwise.
            ImageViewCompat.setImageTintList(holder.itemView.findViewById<AppCompatImageView>(R.id.courseSectionPicture), ColorStateList.valueOf(colorFromRes))
        } else if (getItemViewType(position) == 0) {
            // Unit rows. Neighbour types come only from adjacent items that are units. A module,
            // caption or divider next to this row gives null, which the layout logic below treats
            // as the start or end of a run.
            val unit = items[position] as CourseModuleUnit
            val nextUnit = items.getOrNull(position + 1) as? CourseModuleUnit
            val prevUnit = items.getOrNull(position - 1) as? CourseModuleUnit
            // toString() turns a null type name into the text "null" before the lookup. The
            // neighbours skip the lookup for a null name and stay null.
            val item = CampusContentUtils.moduleTypeOf(unit.moduleTypeName.toString())
            val next = nextUnit?.moduleTypeName?.let { CampusContentUtils.moduleTypeOf(it) }
            val prev =
                prevUnit?.moduleTypeName?.let { CampusContentUtils.moduleTypeOf(it) }

            if (item === CampusContentUtils.ModuleType.URL) {
                holder.itemView.findViewById<AppCompatImageView>(R.id.additionalIcon).setImageResource(R.drawable.ic_external)
                holder.itemView.findViewById<AppCompatImageView>(R.id.additionalIcon).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<AppCompatImageView>(R.id.additionalIcon).visibility = View.GONE
            }

            // Every view that the code below may show, hide or recolor is first put back to a
            // default, because a recycled holder keeps the state of the unit it showed before.
            holder.itemView.findViewById<LinearLayout>(R.id.backgroundLayout).setBackgroundResource(R.color.searchBackground)
            holder.itemView.findViewById<MaterialTextView>(R.id.mainText).visibility = View.GONE
            holder.itemView.findViewById<MaterialTextView>(R.id.secondaryText).visibility = View.GONE
            holder.itemView.findViewById<FrameLayout>(R.id.restrictedTextWrapper).visibility = View.GONE
            holder.itemView.findViewById<MaterialCardView>(R.id.restrictedIcon).visibility = View.GONE
            holder.itemView.findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
            holder.itemView.findViewById<View>(R.id.divider).visibility = View.GONE
            holder.itemView.findViewById<View>(R.id.headerView).visibility = View.GONE
            holder.itemView.findViewById<AppCompatImageView>(R.id.icon).visibility = View.VISIBLE
            holder.itemView.findViewById<MaterialTextView>(R.id.time).visibility = View.GONE
            val webView = holder.itemView.findViewById<WebView>(R.id.webview_textview)
            webView?.visibility = View.GONE
            val unitDataset = CourseUnitMapper.buildUnitText(unit)
            if (unitDataset.subTitle != null) {
                Utils.setContent(unitDataset.subTitle!!, holder.itemView.findViewById<MaterialTextView>(R.id.secondaryText))
            }
            // The time view is shown only when the mapped unit text has a time.
            if (unitDataset.time != null) {
                holder.itemView.findViewById<MaterialTextView>(R.id.time).text = unitDataset.time
                holder.itemView.findViewById<MaterialTextView>(R.id.time).visibility = View.VISIBLE
            }
            // In the non-flat design a label's title is shown as plain trimmed text without spans.
            // Other units, and labels in the flat design, get spanned text, and their title stays
            // hidden when it is empty after HTML conversion and trimming.
            if (!SchoolRepository.isFlatDesign() && item === CampusContentUtils.ModuleType.LABEL) {
                holder.itemView.findViewById<MaterialTextView>(R.id.mainText).text = HtmlUtils.fromHtml(unitDataset.title)?.toString()?.trim()
                holder.itemView.findViewById<MaterialTextView>(R.id.mainText).visibility = View.VISIBLE
            } else {
                if (HtmlUtils.fromHtml(unitDataset.title)?.toString()?.trim()?.isEmpty() == false) {
                    Utils.setSpannedTextToTextView(unitDataset.title, holder.itemView.findViewById<MaterialTextView>(R.id.mainText))
                    holder.itemView.findViewById<MaterialTextView>(R.id.mainText).visibility = View.VISIBLE
                }
            }
            holder.itemView.findViewById<AppCompatImageView>(R.id.icon).setImageResource(item.iconRes)
            holder.itemView.findViewById<MaterialCardView>(R.id.item).setOnClickListener(null)
            // A unit with a null id gets no listener and none of the header or divider logic.
            // Example in the non-flat design, with items [module, label A, label B, non-label unit
            // C]: A has prev null and next LABEL, so it gets the select listener and no header or
            // divider. B has a non-label next, so it loses its icon, takes the default background,
            // gets no listener, and shows a divider because its prev is a label. C's prev is a
            // label, so it gets no divider, and it gets the name listener.
            unit.id?.let {
                if (item === CampusContentUtils.ModuleType.LABEL) {
                    // A label followed by another label gets a header when the unit before it is
                    // not a label, and a divider when that unit is a label. It gets neither when
                    // no unit precedes it.
                    if (next === CampusContentUtils.ModuleType.LABEL && !SchoolRepository.isFlatDesign()) {
                        if (prev != null) {
                            if (prev != CampusContentUtils.ModuleType.LABEL) {
                                holder.itemView.findViewById<View>(R.id.headerView).visibility = View.VISIBLE
                            } else {
                                holder.itemView.findViewById<View>(R.id.divider).visibility = View.VISIBLE
                            }
                        }
                        holder.itemView.findViewById<MaterialCardView>(R.id.item).setOnClickListener(ModuleViewHolder.CourseUnitSelectClickListener(it.toLong(), this, item, next, prev, holder, unit))
                    } else {
                        // In the non-flat design, a label with no unit after it opens through
                        // onUnitClicked. Every other label in this branch is shown as plain text,
                        // without icon or listener.
                        if (next == null && !SchoolRepository.isFlatDesign()) {
                            holder.itemView.findViewById<MaterialCardView>(R.id.item).setOnClickListener(ModuleViewHolder.CourseUnitOpenClickListener(it.toLong(), this, item, next, prev, holder, unit))
                        } else {
                            holder.itemView.findViewById<AppCompatImageView>(R.id.icon).visibility = View.GONE
                            holder.itemView.findViewById<LinearLayout>(R.id.backgroundLayout).setBackgroundResource(R.color.defaultBackground)
                        }
                        if (prev == CampusContentUtils.ModuleType.LABEL) {
                            holder.itemView.findViewById<View>(R.id.divider).visibility = View.VISIBLE
                        }
                    }
                } else {
                    // Non-label units get a divider only when they follow another non-label unit.
                    // They open through onLinkClicked with their name.
                    if (prev != null && prev != CampusContentUtils.ModuleType.LABEL) {
                        holder.itemView.findViewById<View>(R.id.divider).visibility = View.VISIBLE
                    }
                    holder.itemView.findViewById<MaterialCardView>(R.id.item).setOnClickListener(ModuleViewHolder.CourseUnitNameClickListener(it.toLong(), this, item, next, prev, holder, unit))
                }
            }
            // Only userVisible == false hides a unit; null does not. A hidden label stays active
            // while it reports included units, so a label with includedUnitsCount 3 keeps its
            // listener and normal colors.
            val hidden = unit.userVisible == false && (item !== CampusContentUtils.ModuleType.LABEL || unit.includedUnitsCount == 0)
            val mContext = holder.itemView.context
            val colorFromRes: Int
            // Either availability field marks a restriction, but the text shown comes only from
            // availabilityInfo.
            val hasRestriction = !unit.availability.isNullOrEmpty() || !unit.availabilityInfo.isNullOrEmpty()
            if (hidden) {
                colorFromRes = ContextCompat.getColor(mContext, R.color.colorOnSecondary)
                holder.itemView.findViewById<MaterialTextView>(R.id.mainText).setTextColor(colorFromRes)
            } else {
                holder.itemView.findViewById<MaterialTextView>(R.id.mainText).setTextColor(ContextCompat.getColor(mContext, R.color.colorOnSurface))
                colorFromRes = ContextCompat.getColor(holder.itemView.context, R.color.colorPrimary)
            }
            ImageViewCompat.setImageTintList(holder.itemView.findViewById<AppCompatImageView>(R.id.icon), ColorStateList.valueOf(colorFromRes))
            if (hasRestriction) {
                // This follows the same pattern as module restrictions: linked HTML goes through
                // Utils.showHtmlInView, with the bar shown until ProgressHider's exec runs.
                if (unit.availabilityInfo != null && unit.availabilityInfo!!.contains("<a href=")) {
                    holder.itemView.findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
                    Utils.showHtmlInView(mContext, holder.itemView.findViewById<MaterialTextView>(R.id.restrictedText), unit.availabilityInfo, "", false, ModuleViewHolder.ProgressHider(holder))
                } else {
                    holder.itemView.findViewById<MaterialTextView>(R.id.restrictedText).text = HtmlUtils.fromHtml(unit.availabilityInfo)
                    holder.itemView.findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                }
                holder.itemView.findViewById<FrameLayout>(R.id.restrictedTextWrapper).visibility = View.VISIBLE
                holder.itemView.findViewById<MaterialCardView>(R.id.restrictedIcon).visibility = View.VISIBLE
            }
            // As with modules, any visible value except 1, null included, shows the hidden marker.
            if (unit.visible == null || unit.visible != 1) {
                holder.itemView.findViewById<MaterialCardView>(R.id.hiddenUnitCardView).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<MaterialCardView>(R.id.hiddenUnitCardView).visibility = View.GONE
            }
            // afterLinkInfo is converted from HTML and trimmed. A null value, or text that is
            // empty after trimming, hides the card.
            val afterLinkInfo = if (unit.afterLinkInfo != null) HtmlUtils.fromHtml(unit.afterLinkInfo)?.trim()?.toString() ?: "" else ""
            if (afterLinkInfo.isEmpty()) {
                holder.itemView.findViewById<MaterialCardView>(R.id.afterLinkCardView).visibility = View.GONE
            } else {
                holder.itemView.findViewById<MaterialTextView>(R.id.afterLinkTextView).text = afterLinkInfo
                holder.itemView.findViewById<MaterialCardView>(R.id.afterLinkCardView).visibility = View.VISIBLE
            }
            // This runs after all the listener setup above, so a hidden unit is never clickable,
            // whatever its type or neighbours.
            if (hidden) {
                holder.itemView.findViewById<MaterialCardView>(R.id.item).setOnClickListener(null)
            }
            // The card's listener, whichever one was chosen, decides the row's behaviour: text
            // views forward their clicks to it. When the card has no listener, the text listeners
            // and foregrounds are removed, so no click or styling from a recycled row remains.
            if (holder.itemView.findViewById<MaterialCardView>(R.id.item).hasOnClickListeners()) {
                holder.itemView.findViewById<MaterialTextView>(R.id.mainText).setOnClickListener(ModuleViewHolder.DiscussionCardClickListener(holder))
                HtmlUtils.setLinkStyle(holder.itemView.findViewById<MaterialTextView>(R.id.mainText))
                holder.itemView.findViewById<MaterialTextView>(R.id.secondaryText).setOnClickListener(ModuleViewHolder.ForumCardClickListener(holder))
                HtmlUtils.setLinkStyle(holder.itemView.findViewById<MaterialTextView>(R.id.secondaryText))
            } else {
                holder.itemView.findViewById<MaterialTextView>(R.id.mainText).setOnClickListener(null)
                holder.itemView.findViewById<MaterialTextView>(R.id.mainText).foreground = null
                holder.itemView.findViewById<MaterialTextView>(R.id.secondaryText).setOnClickListener(null)
                holder.itemView.findViewById<MaterialTextView>(R.id.secondaryText).foreground = null
            }
        } else if (getItemViewType(position) == 2) {
            // Caption strings may carry markup and are set as spanned text.
            Utils.setSpannedTextToTextView(items[position] as String, holder.itemView.findViewById<MaterialTextView>(R.id.caption))
        } else if (getItemViewType(position) == 3) {
            Utils.setSpannedTextToTextView((items[position] as CourseModuleCaption).caption, holder.itemView.findViewById<MaterialTextView>(R.id.caption))
        }
        // Caption and divider layouts have no card
        if (holder.itemView.findViewById<MaterialCardView>(R.id.item) != null) {
            // This applies to module and unit rows alike: a card with a listener gets the link
            // style, and one without loses its foreground.
            if (holder.itemView.findViewById<MaterialCardView>(R.id.item).hasOnClickListeners()) {
                HtmlUtils.setLinkStyle(holder.itemView.findViewById<MaterialCardView>(R.id.item))
            } else {
                holder.itemView.findViewById<MaterialCardView>(R.id.item).foreground = null
            }
        }
    }

    /**
     * The holder has no fields of its own; every bind looks views up by id on itemView. The nested
     * listeners keep a reference to the holder, so a forwarded click reaches whatever card the
     * holder shows when the click happens.
     */
    class ModuleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The select and open listeners pass only the unit id to `onUnitClicked`; the name listener
         * opens the unit through `onLinkClicked` with its name and no url. The other constructor
         * values are not read in `onClick`.
         */
        class CourseUnitSelectClickListener(
            private val unitId: Long,
            private val adapter: CourseModuleAdapter,
            private val item: CampusContentUtils.ModuleType?,
            private val next: CampusContentUtils.ModuleType?,
            private val prev: CampusContentUtils.ModuleType?,
            private val holder: ModuleViewHolder,
            private val unit: CourseModuleUnit
        ) : View.OnClickListener {
            override fun onClick(view: View) {
                adapter.listener.onUnitClicked(unitId)
            }
        }

        /**
         * Used for the label that has no unit after it in the non-flat design.
         */
        class CourseUnitOpenClickListener(
            private val unitId: Long,
            private val adapter: CourseModuleAdapter,
            private val item: CampusContentUtils.ModuleType?,
            private val next: CampusContentUtils.ModuleType?,
            private val prev: CampusContentUtils.ModuleType?,
            private val holder: ModuleViewHolder,
            private val unit: CourseModuleUnit
        ) : View.OnClickListener {
            override fun onClick(view: View) {
                adapter.listener.onUnitClicked(unitId)
            }
        }

        class CourseUnitNameClickListener(
            private val unitId: Long,
            private val adapter: CourseModuleAdapter,
            private val item: CampusContentUtils.ModuleType?,
            private val next: CampusContentUtils.ModuleType?,
            private val prev: CampusContentUtils.ModuleType?,
            private val holder: ModuleViewHolder,
            private val unit: CourseModuleUnit
        ) : View.OnClickListener {
            /**
             * unit.name is read when the click happens, not when the row is bound, and no url or
             * button text is sent.
             */
            override fun onClick(view: View) {
                adapter.listener.onLinkClicked(unitId, unit.name, null)
            }
        }

        class CourseModuleClickListener(
            private val adapter: CourseModuleAdapter,
            private val module: CourseModule
        ) : View.OnClickListener {
            /**
             * A module with a null id produces no callback.
             */
            override fun onClick(view: View) {
                module.id?.let { adapter.listener.onModuleClicked(it.toLong()) }
            }
        }

        /**
         * Passed to Utils.showHtmlInView for unit restrictions. Its exec ignores all three
         * arguments and only hides the unit row's progress bar.
         */
        class ProgressHider(private val holder: ModuleViewHolder) : Utils.OnLinkClickedListener {
            override fun exec(unitId: Long, url: String, buttonText: String) {
                holder.itemView.findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
            }
        }

        /**
         * The module-row counterpart of ProgressHider, with the same effect on the module row's
         * progress bar.
         */
        class ProgressBarHider(private val holder: ModuleViewHolder) : Utils.OnLinkClickedListener {
            override fun exec(unitId: Long, url: String, buttonText: String) {
                holder.itemView.findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
            }
        }

        // The text click listeners below forward the click to the whole card
        class CardClickListener(private val holder: ModuleViewHolder) : View.OnClickListener {
            override fun onClick(view: View) {
                // performClick runs the card's current listener, so a tap on the text acts the
                // same as a tap on the card.
                holder.itemView.findViewById<MaterialCardView>(R.id.item).performClick()
            }
        }

        class ModuleCardClickListener(private val holder: ModuleViewHolder) : View.OnClickListener {
            override fun onClick(view: View) {
                holder.itemView.findViewById<MaterialCardView>(R.id.item).performClick()
            }
        }

        class DiscussionCardClickListener(private val holder: ModuleViewHolder) : View.OnClickListener {
            override fun onClick(view: View) {
                holder.itemView.findViewById<MaterialCardView>(R.id.item).performClick()
            }
        }

        class ForumCardClickListener(private val holder: ModuleViewHolder) : View.OnClickListener {
            override fun onClick(view: View) {
                holder.itemView.findViewById<MaterialCardView>(R.id.item).performClick()
            }
        }
    }
}
