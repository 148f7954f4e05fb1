/*
 * Builds a settings-style row that inflates a layout with a title, a subtitle, two icons, a switch
 * and a checkbox, and draws them from its properties. The constructor seeds the properties from
 * styled XML attributes. After that, every property setter and setEnabled re-run refresh, which
 * rewrites each child's text, colours, visibility and listeners from the current state. Plain
 * clicks go only through setOnMenuItemClickListener. A switch or checkbox change is written back
 * into the matching checked property before any callback runs.
 */
package sysarix.e_follow.custom.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat

import control_systems.docq.R

class MenuItem : LinearLayout
{
    // Each property setter stores the value and redraws through refresh. During the constructor
    // these calls do nothing, because view is still null.
    var mBackground: Int = 0
        set(value) {
            field = value
            refresh()
        }

    var mBackgroundDisabled : Int = 0
        set(value) {
            field = value
            refresh()
        }

    var mTitle : String = ""
        set(value) {
            field = value
            refresh()
        }

    var mTitleColor : Int = 0
        set(value) {
            field = value
            refresh()
        }

    var mTitleColorDisabled : Int = 0
        set(value) {
            field = value
            refresh()
        }

    var mSubTitle : String? = null
        set(value) {
            field = value
            refresh()
        }

    var mSubTitleColor : Int = 0
        set(value) {
            field = value
            refresh()
        }

    var mSubTitleColorDisabled : Int = 0
        set(value) {
            field = value
            refresh()
        }

    var mLeftIcon : Int = 0
        set(value) {
            field = value
            refresh()
        }

    var mRightIcon : Int = 0
        set(value) {
            field = value
            refresh()
        }

    var mIconColor : Int = 0
        set(value) {
            field = value
            refresh()
        }

    var mIconColorDisabled : Int = 0
        set(value) {
            field = value
            refresh()
        }

    var mShowSwitch : Boolean = false
        set(value) {
            field = value
            refresh()
        }

    var mCheckedSwitch : Boolean = false
        set(value) {
            field = value
            refresh()
        }

    var mShowCheckbox : Boolean = false
        set(value) {
            field = value
            refresh()
        }

    var mCheckedCheckbox : Boolean = false
        set(value) {
            field = value
            refresh()
        }

    // These callbacks run after a user toggle has already been stored in mCheckedSwitch or
    // mCheckedCheckbox.
    private var switchListener : ((SwitchCompat,Boolean) -> Unit)? = null
    private var checkboxListener : ((CheckBox,Boolean) -> Unit)? = null

    // Holds the root returned by inflate. Because the layout is attached to this view, the root is
    // the MenuItem itself. It stays null until the constructor's inflate call.
    private val view : View?


    @SuppressLint("Recycle")
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){

        // Attributes are read with no default style. recycle runs in finally, so the TypedArray is
        // released even if a lookup throws.
        with(context.theme.obtainStyledAttributes(attrs, R.styleable.MenuItem,0, 0)){
            try {
                this@MenuItem.isEnabled = getBoolean(R.styleable.MenuItem_miEnabled, true)
                this@MenuItem.isClickable = getBoolean(R.styleable.MenuItem_miClickable, true)
                // Without the attribute, the background is the theme's selectableItemBackground.
                // The disabled background defaults to 0.
                this@MenuItem.mBackground = getResourceId(R.styleable.MenuItem_miBackground, getDefaultBackground().resourceId)
                this@MenuItem.mBackgroundDisabled = getResourceId(R.styleable.MenuItem_miBackgroundDisabled, 0)
                this@MenuItem.mTitle = getString(R.styleable.MenuItem_miTitle) ?: ""
                this@MenuItem.mTitleColor = getColor(R.styleable.MenuItem_miTitleColor, ContextCompat.getColor(context, R.color.defaultTextColor))
                this@MenuItem.mTitleColorDisabled = getColor(R.styleable.MenuItem_miTitleColorDisabled, ContextCompat.getColor(context, R.color.textColorDisabled))
                this@MenuItem.mSubTitle = getString(R.styleable.MenuItem_miSubTitle)
                this@MenuItem.mSubTitleColor = getColor(R.styleable.MenuItem_miSubTitleColor, ContextCompat.getColor(context, R.color.secondaryTextColor))
                this@MenuItem.mSubTitleColorDisabled = getColor(R.styleable.MenuItem_miSubTitleColorDisabled, ContextCompat.getColor(context, R.color.textColorDisabled))
                this@MenuItem.mLeftIcon = getResourceId(R.styleable.MenuItem_miLeftIcon, 0)
                this@MenuItem.mRightIcon = getResourceId(R.styleable.MenuItem_miRightIcon, 0)
                this@MenuItem.mIconColor = getColor(R.styleable.MenuItem_miIconColor, ContextCompat.getColor(context, R.color.defaultTextColor))
                this@MenuItem.mIconColorDisabled = getColor(R.styleable.MenuItem_miIconColorDisabled, ContextCompat.getColor(context, R.color.textColorDisabled))
                this@MenuItem.mShowSwitch = getBoolean(R.styleable.MenuItem_miShowSwitch, false)
                this@MenuItem.mCheckedSwitch = getBoolean(R.styleable.MenuItem_miCheckedSwitch, false)
                this@MenuItem.mShowCheckbox = getBoolean(R.styleable.MenuItem_miShowCheckbox, false)
                this@MenuItem.mCheckedCheckbox = getBoolean(R.styleable.MenuItem_miCheckedCheckbox, false)
            }
            finally {
                recycle()
            }
        }

       this.view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.cv_menu_item, this, true)


        // The setter calls above ran before view existed, so this first refresh is what actually
        // applies the attribute values.
        refresh()

    }

    private fun refresh(){
        view?.run {

            // The row is active only when it is both enabled and clickable. An inactive row is not
            // focusable and uses mBackgroundDisabled, where 0 clears the background.
            isFocusable = this@MenuItem.isEnabled && this@MenuItem.isClickable
            setBackgroundResource(if (this@MenuItem.isEnabled && this@MenuItem.isClickable) mBackground else mBackgroundDisabled)

            this.findViewById<TextView>(R.id.title).let {
                it.text = mTitle
                it.setTextColor(if (this@MenuItem.isEnabled) mTitleColor else mTitleColorDisabled)
            }

            this.findViewById<TextView>(R.id.subTitle).let {
                // A null subtitle removes the subtitle view from the layout instead of showing
                // empty text.
                if (mSubTitle != null){
                    it.text = mSubTitle
                    it.setTextColor(if (this@MenuItem.isEnabled) mSubTitleColor else mSubTitleColorDisabled)
                    it.visibility = View.VISIBLE
                }else{
                    it.visibility = View.GONE
                }
            }

            this.findViewById<ImageView>(R.id.leftIcon).let {
                if (mLeftIcon != 0){
                    it.setImageResource(mLeftIcon)
                    it.setColorFilter(if (this@MenuItem.isEnabled) mIconColor else mIconColorDisabled)
                    it.visibility = View.VISIBLE
                }else{
                    it.visibility = View.GONE
                }
            }

            this.findViewById<ImageView>(R.id.rightIcon).let {
                if (mRightIcon != 0){
                    it.setImageResource(mRightIcon)
                    it.setColorFilter(if (this@MenuItem.isEnabled) mIconColor else mIconColorDisabled)
                    it.visibility = View.VISIBLE
                }else{
                    it.visibility = View.GONE
                }
            }

            this.findViewById<SwitchCompat>(R.id.switchCompat).run {

                visibility = if (mShowSwitch) View.VISIBLE else View.GONE
                // Re-applying an unchanged checked state does not fire the listener, so a user
                // toggle that sets mCheckedSwitch and triggers a refresh does not loop.
                isChecked = mCheckedSwitch
                isEnabled = this@MenuItem.isEnabled

                if (mShowSwitch){
                    // The listener is reattached on each refresh while the switch is shown. It
                    // stores the new state first, so the refresh that follows keeps it, and then
                    // passes the state on.
                    setOnCheckedChangeListener { button, isChecked ->
                        mCheckedSwitch = isChecked
                        switchListener?.invoke(button as SwitchCompat, isChecked)
                    }
                    visibility = View.VISIBLE
                }else{
                    visibility = View.GONE
                }
            }

            this.findViewById<CheckBox>(R.id.checkbox).run {

                visibility = if (mShowCheckbox) View.VISIBLE else View.GONE
                isChecked = mCheckedCheckbox
                isEnabled = this@MenuItem.isEnabled

                if (mShowCheckbox){
                    // The checkbox uses the same write-back as the switch: its state is saved to
                    // mCheckedCheckbox before the optional callback runs.
                    setOnCheckedChangeListener { button, isChecked ->
                        mCheckedCheckbox = isChecked
                        checkboxListener?.invoke(button as CheckBox, isChecked)
                    }
                    visibility = View.VISIBLE
                }else{
                    visibility = View.GONE
                }

            }
        }
    }

    // Resolves selectableItemBackground from the current theme, following references, and returns
    // the TypedValue whose resourceId supplies the default background.
    private fun getDefaultBackground() : TypedValue {
        val outValue = TypedValue()
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        return outValue
    }

    fun clearRightIcon(){
        mRightIcon = 0
        refresh()
    }

    // Any non-zero drawable id shows the right icon, tinted with the current icon colour; 0 hides
    // it.
    fun updateRightIcon(iconId : Int){
        mRightIcon = iconId
        refresh()
    }

    // The enabled state drives colours, backgrounds and whether the children are enabled in
    // refresh, so changing it redraws the row.
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        refresh()
    }

    // Direct click listeners are rejected with NoSuchMethodException, so every click goes through
    // the enabled check in setOnMenuItemClickListener.
    override fun setOnClickListener(l: View.OnClickListener?) {
        throw NoSuchMethodException("Please use 'setOnMenuItemClickListener'")
    }

    fun setOnMenuItemClickListener(callback : (MenuItem) -> Unit){
        setOnMenuItemClickListener(MenuItem.CallbackClickListener(callback))
    }

    // Installs the real click listener on the base view. Clicks while the row is disabled are
    // dropped, and a null listener leaves clicks doing nothing.
    fun setOnMenuItemClickListener(listener: MenuItemListener?) {
       super.setOnClickListener {
           if (isEnabled){
                listener?.onMenuItemSelected(it as MenuItem)
           }
       }
    }

    fun setOnCheckboxCheckedChangeListener(listener : (CheckBox, Boolean) -> Unit){
        // The listener is kept only if the row is enabled and the checkbox is shown at the time of
        // the call. Otherwise the call is ignored and any earlier listener stays, so set those
        // first.
        if (isEnabled && mShowCheckbox){
            this.checkboxListener = listener
        }
    }

    fun setOnSwitchCheckedChangeListener(listener: (SwitchCompat,Boolean) -> Unit){
        // The switch follows the same rule as the checkbox: enable the row and show the switch
        // before registering, or the listener is discarded.
        if (isEnabled && mShowSwitch){
            this.switchListener = listener
        }
    }

    // Adapts a Kotlin lambda to MenuItemListener for the lambda overload of
    // setOnMenuItemClickListener.
    internal class CallbackClickListener(private val callback : (MenuItem) -> Unit) : MenuItemListener{
        override fun onMenuItemSelected(item: MenuItem) {
            callback.invoke(item)
        }
    }
 }
