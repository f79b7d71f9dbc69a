/*
 * Produces policy HTML by choosing one of four raw templates from the region flag and the content
 * type. It then substitutes placeholders for the account name, website link, colours and contact
 * email. The setters mutate fields and return the builder. create() reads all fields at call time,
 * so it reflects the latest setters and can be called again.
 */
package com.ixtafen.policy.builder

import android.content.Context

import androidx.annotation.IntDef

import com.ixtafen.policy.EwPolicySDK.PolicyAccount
import com.ixtafen.policy.R
import com.ixtafen.policy.exception.EwPolicyException
import com.ixtafen.policy.util.PolicyColorUtil
import com.ixtafen.policy.util.PolicyFileUtil

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

class PolicyContentBuilder(private val context: Context) {

    @ContentType
    private var type: Int = PRIVACY_POLICY
    private var textColor: Int = 0x3D3D3D
    private var bgColor: Int = 0xFFFFFFFF.toInt()
    /**
     * Set by whichever account setter ran last. setPolicyAccount makes it true only for
     * MAINLAND_CHINA.
     */
    private var isCNAccount: Boolean = false
    private var account: PolicyAccount? = null
    private var email: String? = null
    private var customAccount: String? = null

    /**
     * The displayed name comes from customAccount first, then the enum's accountName, and create
     * throws if neither is set. A missing raw file becomes an empty string. In the CN policy
     * template, [website] is replaced first because its replacement itself contains [ixtafen],
     * which the next replace fills in.
     */
    fun create(): String {
        //账户属性
        val ewAccount = account
        //隐私条款内显示的账户昵称
        val ixtafen = customAccount ?: (ewAccount?.accountName ?: throw EwPolicyException("未配置PolicyAccount或CustomPolicyAccount属性，以便设置隐私条款的账户主体"))
        //政策内容
        val content = if (isCNAccount && type == 1) {
            (PolicyFileUtil.readRawFile(context, R.raw.ew_policy_cn_policy) ?: "").replace(
                    "[website]", if (customAccount == null) {
                "（<a target=\"_blank\" href=\"https://www.studio.example/\">[ixtafen]</a>）"
            } else {
                ""
            }
            ).replace("[ixtafen]", ixtafen)
        } else if (isCNAccount) {
            (PolicyFileUtil.readRawFile(context, R.raw.ew_policy_cn_terms) ?: "").replace("[ixtafen]", ixtafen)
        } else if (type == 1) {
            (PolicyFileUtil.readRawFile(context, R.raw.ew_policy_gp_policy) ?: "").replace("[ixtafen]", ixtafen)
        } else {
            (PolicyFileUtil.readRawFile(context, R.raw.ew_policy_gp_terms) ?: "").replace("[ixtafen]", ixtafen)
        }
        // PolicyColorUtil.transferColor converts the colour ints into text for the colour
        // placeholders in the template.
        val textActualContent = content
                .replace("[ewForeColor]", PolicyColorUtil.transferColor(textColor))
                .replace("[ewBgColor]", PolicyColorUtil.transferColor(bgColor))
        // When email is null, `?: return` exits with the text unchanged. Otherwise the template's
        // built-in contact address is replaced by the email.
        return textActualContent.replace("Privacy@ixtafen.cc", email ?: return textActualContent)
    }

    fun setBackgroundColor(colorValue: Int) = apply {
        this@PolicyContentBuilder.bgColor = colorValue
    }

    fun setContentType(@ContentType type: Int) = apply {
        this@PolicyContentBuilder.type = type
    }

    @Deprecated("改用setCustomPolicyAccount方法", ReplaceWith("setCustomPolicyAccount(account,email,true)"))
    fun setCustomCNPolicyAccount(account: String, email: String, briefAccount: String) = setCustomPolicyAccount(account, email, true)

    @Deprecated("改用setCustomPolicyAccount带是否国内参数的方法", ReplaceWith("setCustomPolicyAccount(account,email,false)"))
    fun setCustomPolicyAccount(account: String, email: String) = setCustomPolicyAccount(account, email, false)

    /**
     * Does not clear account. A custom name set here overrides the enum name in create.
     */
    fun setCustomPolicyAccount(account: String, email: String, isCNAccount: Boolean) = apply {
        this@PolicyContentBuilder.customAccount = account
        this@PolicyContentBuilder.email = email
        this@PolicyContentBuilder.isCNAccount = isCNAccount
    }

    /**
     * Does not clear customAccount, so a custom name set earlier still wins in create. isCNAccount
     * is overwritten, though.
     */
    fun setPolicyAccount(account: PolicyAccount) = apply {
        this@PolicyContentBuilder.account = account
        this@PolicyContentBuilder.isCNAccount = (PolicyAccount.MAINLAND_CHINA == account)
    }

    fun setTextColor(colorValue: Int) = apply {
        this@PolicyContentBuilder.textColor = colorValue
    }

    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(flag = true, value = [PRIVACY_POLICY, TERMS_OF_SERVICE])
    annotation class ContentType

    companion object {

        /**
         * create compares type with 1 directly, so any value other than PRIVACY_POLICY selects a
         * terms template.
         */
        const val PRIVACY_POLICY = 1
        const val TERMS_OF_SERVICE = 2
    }

}
