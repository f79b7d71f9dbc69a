/*
 * A WebView that shows policy HTML configured from XML attributes. initStyle reads colours,
 * content type and account settings and passes them to a PolicyContentBuilder obtained from
 * EwPolicySDK. It then posts the HTML load 200 ms later. A view created with only a Context never
 * runs initStyle, so it loads nothing by itself.
 */
package com.ixtafen.policy

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

import com.ixtafen.policy.EwPolicySDK.PolicyAccount
import com.ixtafen.policy.builder.PolicyContentBuilder

/**
 * 通用隐私条款webView，提供的属性[R.styleable.EwPolicyWebView]有：
 * <pre class="prettyprint">
 * <declare-styleable name="EwPolicyWebView">
 *   <attr name="policyAccount" format="integer"/>
 *   <attr name="isCNAccount" format="boolean"/>
 *   <attr name="customPolicyAccount" format="string"/>
 *   <attr name="customEmail" format="string"/>
 *   <attr name="customPolicyBriefAccount" format="string"/>
 *   <attr name="foreColor" format="color"/>
 *   <attr name="bgColor" format="color"/>
 * </declare-styleable></pre>
 *
 * ==示例==:<br>
 *  创建一个隐私条款WebView
 *
 * <pre class="prettyprint">
 * &lt;com.ixtafen.policy.EwPolicyWebView
 * android:layout_width="match_parent"
 * android:layout_height="wrap_content"
 * custom:bgColor="@color/colorPrimaryDark"
 * custom:ewContentType="TERMS_OF_SERVICE"
 * custom:policyAccount="MAINLAND_CHINA"/&gt;</pre>
 *
 */
class EwPolicyWebView : WebView {

    /**
     * No attributes are given, so no content is built or loaded here.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initStyle(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initStyle(context, attrs, defStyleAttr)
    }

    /**
     * attrs?.run turns the whole body into a no-op when attrs is null. Both paths yield Unit.
     */
    private fun initStyle(context: Context, attrs: AttributeSet?, defStyle: Int) = attrs?.run {
        val tta = context.obtainStyledAttributes(attrs, R.styleable.EwPolicyWebView, defStyle, 0)
        val textColor = tta.getColor(R.styleable.EwPolicyWebView_foreColor, 0x3D3D3D)
        val bgColor = tta.getColor(R.styleable.EwPolicyWebView_bgColor, 0xFFFFFF)
        val contentType = tta.getInt(R.styleable.EwPolicyWebView_ewContentType, PolicyContentBuilder.PRIVACY_POLICY)
        // The account number defaults to 0. The loop below picks the first PolicyAccount whose No_
        // equals it, and account stays null when none matches.
        val accountNo = tta.getInt(R.styleable.EwPolicyWebView_policyAccount, 0)
        var account: PolicyAccount? = null
        for (item in PolicyAccount.values()) {
            if (accountNo == item.No_) {
                account = item
                break
            }
        }
        val customAccount = tta.getString(R.styleable.EwPolicyWebView_customPolicyAccount)
        var onCNAccount = false
        // An explicit isCNAccount value wins. Otherwise the flag is true only when
        // customPolicyBriefAccount is absent. For example, neither attribute set gives true, and
        // only the brief account set gives false.
        if (tta.hasValue(R.styleable.EwPolicyWebView_isCNAccount)) {
            onCNAccount = tta.getBoolean(R.styleable.EwPolicyWebView_isCNAccount, false)
        } else if (!tta.hasValue(R.styleable.EwPolicyWebView_customPolicyBriefAccount)) {
            onCNAccount = true
        }
        val customEmail = tta.getString(R.styleable.EwPolicyWebView_customEmail)
        val builder = EwPolicySDK.createPolicyContent(context)
                .setTextColor(textColor)
                .setBackgroundColor(bgColor)
                .setContentType(if (contentType != 1) PolicyContentBuilder.TERMS_OF_SERVICE else PolicyContentBuilder.PRIVACY_POLICY)
        when {
            // The enum account takes precedence. A custom account needs both a non-empty name and
            // a non-empty email. If neither is configured, create() throws EwPolicyException
            // inside the posted runnable.
            account != null -> builder.setPolicyAccount(account!!)
            (customAccount?.isNotEmpty() == true) && (customEmail?.isNotEmpty() == true) -> builder.setCustomPolicyAccount(customAccount, customEmail, onCNAccount)
            else -> {
            }
        }
        // builder.create() runs inside the delayed runnable, not during construction.
        this@EwPolicyWebView.postDelayed({
            loadDataWithBaseURL(null, builder.create(), "text/html", "UTF-8", null)
        }, 200)
        // The runnable reads only the builder, which already holds copied values, so recycling the
        // typed array here does not affect the later load.
        tta.recycle()
        Unit
    }
}
