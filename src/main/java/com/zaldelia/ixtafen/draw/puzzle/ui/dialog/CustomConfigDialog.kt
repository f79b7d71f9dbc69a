/*
 * Edits one level configuration through a dialog of spinners, and also moves the whole set of
 * stored configurations between the local database and Firebase Storage. show(configBean) stores
 * the bean, then initView binds each spinner to a fixed option list and selects the entry equal to
 * the bean's current value. clickOk reads the choices back through the same lists, writes two
 * database rows and hands the new bean to the listener. The download button runs loadOnlineRes,
 * checkConfigVersion, loadGameArgConfig and upGameArgConfig; the send button runs sendServer,
 * upLoadArg, createVersionConfig and upLoadVersionConfig. Both chains share the stored version
 * number in SPConfig.GET_GAME_ARG_VERSION and the rl_mask overlay, which the chains show while
 * they run and hide from their result and error callbacks.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.dialog

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import com.zaldelia.ixtafen.draw.puzzle.MainApplication
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.config.SPConfig
import com.zaldelia.ixtafen.draw.puzzle.constant.PathConstant
import com.zaldelia.ixtafen.draw.puzzle.database.LevelConfigSQLHelper
import com.zaldelia.ixtafen.draw.puzzle.listener.OnResultListener
import com.zaldelia.ixtafen.draw.puzzle.model.ConfigBean
import com.zaldelia.ixtafen.draw.puzzle.model.ConfigVersion
import com.zaldelia.ixtafen.draw.puzzle.model.ServerConfig
import com.zaldelia.ixtafen.draw.puzzle.net.GameResUtils
import com.zaldelia.ixtafen.draw.puzzle.net.NetConfig
import com.zaldelia.ixtafen.draw.puzzle.util.EWPathUtil
import com.zaldelia.utils.FileUtils
import com.zaldelia.utils.LogUtils
import com.zaldelia.utils.rxjava.RxJavaCreate
import com.google.firebase.FirebaseApp
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.ObservableEmitter
import java.io.File
import java.util.ArrayList
import java.util.UUID

/**
 * Spinners map to values in two ways. For the adapters built from display strings (combo, total,
 * max length, difficulty), the chosen position indexes the parallel value list. The other spinners
 * hold the values themselves, and clickOk casts selectedItem directly.
 */
class CustomConfigDialog(context: Context, val mListener: OnCustomChangeListener) :
    BaseEWDialog(context, R.layout.dialog_custom, true) {
    /**
     * Extra steps 0 to 10. The adapter shows these Ints directly, so selectedItem is the value.
     */
    private val mListStep: List<Int> = getStepList()
    /**
     * Each adapter is lazy, so it is built on its first access in initView.
     */
    private val mAdapterStep: ArrayAdapter<Int> by lazy {
        ArrayAdapter(mContext, R.layout.item_custom, mListStep)
    }
    /**
     * Combo seconds. Index i matches the label at index i of getComboStringList; for example,
     * position 1 shows "3s" and yields 3.
     */
    private val mListCombo: List<Int> = getComboIntList()
    private val mAdapterCombo: ArrayAdapter<String> by lazy {
        ArrayAdapter(mContext, R.layout.item_custom, getComboStringList())
    }
    /**
     * Score multipliers, position-matched with the getTotalStringList labels. initView compares
     * them with mConfigBean.integral by exact Float equality, so a stored value not in this list
     * selects nothing in that loop.
     */
    private val mListTotal: List<Float> = getTotalIntList()
    private val mAdapterTotal: ArrayAdapter<String> by lazy {
        ArrayAdapter(mContext, R.layout.item_custom, getTotalStringList())
    }

    /**
     * How many new numbers appear, 1 to 4, shown directly as Ints.
     */
    private val mListInCrease: List<Int> = getNewNumCountIntList()
    private val mAdapterNewNumCount: ArrayAdapter<Int> by lazy {
        ArrayAdapter(mContext, R.layout.item_custom, mListInCrease)
    }
    /**
     * Thirteen values, 8..20, parallel to getMaxLengthStringList. Both the selection listener and
     * clickOk read it through the selected position.
     */
    private val mListMaxLength: List<Int> by lazy {
        getMaxLengthIntList()
    }
    private val mAdapterMaxLength: ArrayAdapter<String> by lazy {
        ArrayAdapter(mContext, R.layout.item_custom, getMaxLengthStringList())
    }

    /**
     * Saved as ConfigBean.diffFactory. The adapter shows the Floats, and clickOk casts
     * selectedItem back to Float.
     */
    private val mListAreaProb: List<Float> = getAreaProbList()
    private val mAdapterAreaProb: ArrayAdapter<Float> by lazy {
        ArrayAdapter(mContext, R.layout.item_custom, mListAreaProb)
    }
    /**
     * Backing list for the minimum-number spinner. It starts empty and is refilled in place by the
     * max-length listener. The ArrayAdapter keeps this same list object, so clear and addAll
     * followed by notifyDataSetChanged update the spinner.
     */
    private val mListMinAreaProb: MutableList<Int> = ArrayList()
    private val mAdapterMinArea: ArrayAdapter<Int> by lazy {
        ArrayAdapter(mContext, R.layout.item_custom, mListMinAreaProb)
    }
    /**
     * Same refill rule as the minimum list, for the maximum-number spinner. Each refill gives both
     * lists the same range, 2..maxLength.
     */
    private val mListMaxAreaProb: MutableList<Int> = ArrayList()
    private val mAdapterMaxArea: ArrayAdapter<Int> by lazy {
        ArrayAdapter(mContext, R.layout.item_custom, mListMaxAreaProb)
    }

    /**
     * 51 entries: index 0 is 1000000, then 1..50 sit at indices 1..50, so for position p above 0
     * the value equals p.
     */
    private val mListMaxNumber: List<Int> = getMaxNumberIntList()

    private val mAdapterMaxNumber: ArrayAdapter<Int> by lazy {
        ArrayAdapter(mContext, R.layout.item_custom, mListMaxNumber)
    }
    /**
     * Difficulty codes 0..3, position-matched to the four labels, so the saved difficultyType
     * equals the selected position.
     */
    private val mListDifficulty: List<Int> = getDifficultyIntList()
    private val mAdapterDifficulty: ArrayAdapter<String> by lazy {
        ArrayAdapter(mContext, R.layout.item_custom, getDifficultyStringList())
    }

    /**
     * Set only by show(configBean). If the no-argument show() runs first, initView reads this
     * property uninitialized, and Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var mConfigBean: ConfigBean

    /**
     * Reads the version JSON at the path reported by checkResVersion, parses it as ConfigVersion
     * and passes it to loadGameArgConfig. An empty file, a null parse result or a Gson exception
     * goes to emitter.onError, whose override shows a failure toast, hides the mask and logs.
     */
    private fun checkConfigVersion(path: String) {
        object : RxJavaCreate<ConfigVersion>() {
            override fun onError(e: Throwable?) {
                super.onError(e)
                Toast.makeText(mContext, "拉取失败!!!", Toast.LENGTH_SHORT).show()
                findViewById<View>(R.id.rl_mask).visibility = View.GONE
                LogUtils.err("checkConfigVersion onError ", e?.message)
            }

            override fun subscribe(emitter: ObservableEmitter<ConfigVersion>) {
                val json = FileUtils.readFile(path, "UTF-8")
                if (!TextUtils.isEmpty(json)) {
                    try {
                        val version: ConfigVersion? = Gson().fromJson(
                            json,
                            object : TypeToken<ConfigVersion>() {}.type
                        )
                        if (version != null) {
                            emitter.onNext(version)
                        } else {
                            emitter.onError(Throwable("version is null"))
                        }
                    } catch (e: Exception) {
                        emitter.onError(e)
                    }
                } else {
                    emitter.onError(Throwable("json is null"))
                }
                emitter.onComplete()
            }

            override fun onNext(version: ConfigVersion) {
                super.onNext(version)
                loadGameArgConfig(version)
            }
        }
    }

    /**
     * Builds a new ConfigBean from the spinners and keeps name, rol and svgKey from mConfigBean.
     * It then saves the bean and notifies the listener.
     */
    private fun clickOk() {
        val addStep = findViewById<Spinner>(R.id.sp_step).selectedItem as Int
        // Uses the position, not the item, because the combo adapter shows strings; the Int comes
        // from mListCombo at the same index.
        val pos = findViewById<Spinner>(R.id.sp_combo).selectedItemPosition
        val comboTime = mListCombo[pos]
        val totalPos = findViewById<Spinner>(R.id.sp_total).selectedItemPosition
        val total = mListTotal[totalPos]
        val increase = findViewById<Spinner>(R.id.sp_new_count).selectedItem as Int
        var diffMin = findViewById<Spinner>(R.id.sp_min_num).selectedItem as Int
        var diffMax = findViewById<Spinner>(R.id.sp_max_num).selectedItem as Int
        // Min and max come from two independent spinners, so they are ordered here. Picking 7 and
        // 3 stores diffMin 3 and diffMax 7.
        if (diffMin > diffMax) {
            val temp = diffMin
            diffMin = diffMax
            diffMax = temp
        }
        // selectedItem here is the Float value itself, and it becomes diffFactory.
        val areaProbPos = findViewById<Spinner>(R.id.sp_area_prob).selectedItem as Float
        val maxLengthPos = findViewById<Spinner>(R.id.sp_max_length).selectedItemPosition
        val maxLength = mListMaxLength[maxLengthPos]
        val maxNumber = findViewById<Spinner>(R.id.sp_max_number).selectedItem as Int
        // difficulty holds a position; mListDifficulty turns it into the code stored as
        // difficultyType.
        val difficulty = findViewById<Spinner>(R.id.sp_difficulty).selectedItemPosition
        val diffType = mListDifficulty[difficulty]
        val bean = ConfigBean()
        bean.name = mConfigBean.name
        bean.rol = mConfigBean.rol
        bean.svgKey = mConfigBean.svgKey
        bean.addStep = addStep
        bean.comboTime = comboTime
        bean.diffFactory = areaProbPos
        bean.integral = total
        bean.diffMin = diffMin
        bean.diffMax = diffMax
        bean.maxLength = maxLength
        bean.inCrease = increase
        bean.maxNumber = maxNumber
        bean.difficultyType = diffType

        // Captured here so the row written below keeps this level's svgKey.
        val svgKey = mConfigBean.svgKey

        object : RxJavaCreate<Boolean>() {

            /**
             * The listener and dismiss run only after subscribe signals completion, which it does
             * once the database call has returned.
             */
            override fun onComplete() {
                super.onComplete()
                mListener.onCustomChange(bean)
                dismiss()
            }

            override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                super.subscribe(emitter)
                // Two rows are written from the same settings: one under the key
                // default_draw_puzzle and one under this level's svgKey. Each row is a separate
                // ConfigBean filled by bean.copy and then given its own svgKey, so the two keys
                // never share one object.
                val list: MutableList<ConfigBean> = ArrayList()
                val defaultBean = ConfigBean()
                bean.copy(defaultBean)
                defaultBean.svgKey = "default_draw_puzzle"
                list.add(defaultBean)
                val nowBean = ConfigBean()
                bean.copy(nowBean)
                nowBean.svgKey = svgKey
                list.add(nowBean)
                LevelConfigSQLHelper.getInstance().insertOrUpSvgInfos(list)
                emitter.onComplete()
            }
        }
    }

    /**
     * Writes the version descriptor for an uploaded args file and hands its path to end.
     * gameArgVersion is the stored version plus one, matching the version sendServer put into the
     * ServerConfig; for example, stored 5 gives 6. fileName is the last path component of
     * argFilePath, the same name upLoadArg used in storage.
     */
    private fun createVersionConfig(argFilePath: String, end: ((versionPath: String) -> Unit)) {
        val gameVersionPath = EWPathUtil.getGameConfigFilePath(
            context,
            NetConfig.GAME_VERSION_FILE_NAME
        )
        object : RxJavaCreate<String>() {
            override fun subscribe(emitter: ObservableEmitter<String>) {
                super.subscribe(emitter)
                // The !! requires the preference to hold a value. The stored version is not
                // changed here; it changes only after the descriptor uploads.
                val version: Int = SPConfig.GET_GAME_ARG_VERSION.value!!
                val configVersion = ConfigVersion()
                configVersion.gameArgVersion = version + 1
                configVersion.fileName = File(argFilePath).name
                val json = Gson().toJson(configVersion)
                FileUtils.writeToFile(true, gameVersionPath, json)
                emitter.onNext(gameVersionPath)
                emitter.onComplete()
            }

            override fun onNext(versionPath: String) {
                super.onNext(versionPath)
                end(versionPath)
            }
        }
    }

    /**
     * Starts the download chain. It shows the mask with a progress tip, and while the mask is
     * visible onInitListener consumes the back key.
     */
    private fun downLoad() {
        findViewById<View>(R.id.rl_mask).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tv_tip).text = "正在拉取..."
        loadOnlineRes()
    }

    /**
     * 0.0001, then 0.1~1.0
     */
    private fun getAreaProbList(): List<Float> {
        // For example, i = 3 adds 0.3; the finished list has 11 entries.
        val list: MutableList<Float> = ArrayList()
        list.add(0.0001f)
        for (i in 1..10) {
            list.add(i / 10f)
        }
        return list
    }

    /**
     * Values equal the numbers in the getComboStringList labels, in the same order.
     */
    @Suppress("UNCHECKED_CAST")
    private fun getComboIntList(): List<Int> {
        return listOf(2, 3, 4, 5)
    }

    @Suppress("UNCHECKED_CAST")
    private fun getComboStringList(): List<String> {
        return listOf("2s", "3s", "4s", "5s")
    }

    @Suppress("UNCHECKED_CAST")
    private fun getNewNumCountIntList(): List<Int> {
        return listOf(1, 2, 3, 4)
    }

    /**
     * Each code equals its index.
     */
    @Suppress("UNCHECKED_CAST")
    private fun getDifficultyIntList(): List<Int> {
        return listOf(0, 1, 2, 3)
    }

    /**
     * Four labels, index-matched to getDifficultyIntList.
     */
    @Suppress("UNCHECKED_CAST")
    private fun getDifficultyStringList(): List<String> {
        return listOf("简单", "一般", "困难", "恶魔")
    }

    /**
     * 8..20 inclusive gives 13 entries, so position p maps to p + 8.
     */
    @Suppress("UNCHECKED_CAST")
    private fun getMaxLengthIntList(): List<Int> {
        val list: MutableList<Int> = ArrayList()
        for (i in 8..20) {
            list.add(i)
        }
        return list
    }

    /**
     * Same range and order as getMaxLengthIntList, so the positions line up. Each label is the
     * number followed by a fixed suffix.
     */
    @Suppress("UNCHECKED_CAST")
    private fun getMaxLengthStringList(): List<String> {
        val list: MutableList<String> = ArrayList()
        for (i in 8..20) {
            list.add(i.toString() + " 以内")
        }
        return list
    }

    /**
     * Index 0 holds 1000000, ahead of 1..50. A stored maxNumber of 1000000 therefore selects
     * position 0 in initView.
     */
    @Suppress("UNCHECKED_CAST")
    private fun getMaxNumberIntList(): List<Int> {
        val list: MutableList<Int> = ArrayList()
        list.add(1000000)
        for (i in 1..50) {
            list.add(i)
        }
        return list
    }

    /**
     * Steps 0..10; each value equals its position.
     */
    @Suppress("UNCHECKED_CAST")
    private fun getStepList(): List<Int> {
        return listOf(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10)
    }

    /**
     * The !! requires initializeApp to return a FirebaseApp. Both uploads take their root storage
     * reference from here.
     */
    private fun getStorageReference(): StorageReference {
        val analytic = FirebaseApp.initializeApp(mContext)!!
        val storage = FirebaseStorage.getInstance(analytic)
        return storage.reference
    }

    /**
     * Twelve multipliers from 0.1 to 2.0. getTotalStringList builds its labels from this same
     * function, so the indices match.
     */
    @Suppress("UNCHECKED_CAST")
    private fun getTotalIntList(): List<Float> {
        return listOf(0.1F, 0.2F, 0.3F, 0.4F, 0.5F, 0.6F, 0.7F, 0.8F, 0.9F, 1.0F, 1.5F, 2.0F)
    }

    private fun getTotalStringList(): List<String> {
        val list = getTotalIntList()
        val stringList: MutableList<String> = ArrayList()
        for (total in list) {
            // total * 100 is a Float; for example, 0.5 gives 50.0 and 1.5 gives 150.0 in the
            // label.
            stringList.add("额外积分/基础积分*" + total * 100 + "%*基础金币")
        }
        return stringList
    }

    /**
     * Binds each spinner to its adapter and selects the entry matching mConfigBean. When a loop
     * finds no match, it leaves the spinner at the adapter's default position.
     */
    @Suppress("UNCHECKED_CAST")
    private fun initView() {
        var spinner = findViewById<Spinner>(R.id.sp_step)
        spinner.adapter = mAdapterStep
        for (index in mListStep.indices) {
            if (mListStep[index] == mConfigBean.addStep) {
                spinner.setSelection(index)
                break
            }
        }

        spinner = findViewById(R.id.sp_combo)
        spinner.adapter = mAdapterCombo
        for (index in mListCombo.indices) {
            if (mListCombo[index] == mConfigBean.comboTime) {
                spinner.setSelection(index)
                break
            }
        }

        spinner = findViewById(R.id.sp_total)
        spinner.adapter = mAdapterTotal
        for (index in mListTotal.indices) {
            if (mListTotal[index] == mConfigBean.integral) {
                spinner.setSelection(index)
                break
            }
        }

        spinner = findViewById(R.id.sp_new_count)
        spinner.adapter = mAdapterNewNumCount
        for (index in mListInCrease.indices) {
            if (mListInCrease[index] == mConfigBean.inCrease) {
                spinner.setSelection(index)
                break
            }
        }

        spinner = findViewById(R.id.sp_difficulty)
        spinner.adapter = mAdapterDifficulty
        for (index in mListDifficulty.indices) {
            if (mListDifficulty[index] == mConfigBean.difficultyType) {
                spinner.setSelection(index)
                break
            }
        }

        // The min and max spinners get adapters over lists that are still empty. Their contents
        // depend on the max length selected below.
        val spLeft = findViewById<Spinner>(R.id.sp_min_num)
        spLeft.adapter = mAdapterMinArea

        val spRight = findViewById<Spinner>(R.id.sp_max_num)
        spRight.adapter = mAdapterMaxArea

        spinner = findViewById(R.id.sp_max_length)
        spinner.adapter = mAdapterMaxLength
        // The listener is set before the stored maxLength is selected, so that selection reaches
        // it and fills the min and max lists.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Both ranges run from 2 to the chosen max length; for example, max length 10
                // gives 2..10, nine values. The stored diffMin and diffMax are reselected only if
                // they fall in that range.
                val maxLength = mListMaxLength[position]

                mListMinAreaProb.clear()
                var list = getNumList(2, maxLength)
                mListMinAreaProb.addAll(list)
                for (index in list.indices) {
                    if (list[index] == mConfigBean.diffMin) {
                        spLeft.setSelection(index)
                        break
                    }
                }

                mListMaxAreaProb.clear()
                list = getNumList(2, maxLength)
                mListMaxAreaProb.addAll(list)
                for (index in list.indices) {
                    if (list[index] == mConfigBean.diffMax) {
                        spRight.setSelection(index)
                        break
                    }
                }

                // Both adapters wrap the lists just refilled, so they must be told to redraw.
                mAdapterMinArea.notifyDataSetChanged()
                mAdapterMaxArea.notifyDataSetChanged()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        for (index in mListMaxLength.indices) {
            if (mListMaxLength[index] == mConfigBean.maxLength) {
                spinner.setSelection(index)
                break
            }
        }


        spinner = findViewById(R.id.sp_area_prob)
        spinner.adapter = mAdapterAreaProb
        for (index in mListAreaProb.indices) {
            if (mListAreaProb[index] == mConfigBean.diffFactory) {
                spinner.setSelection(index)
                break
            }
        }

        spinner = findViewById(R.id.sp_max_number)
        spinner.adapter = mAdapterMaxNumber
        for (index in mListMaxNumber.indices) {
            if (mListMaxNumber[index] == mConfigBean.maxNumber) {
                spinner.setSelection(index)
                break
            }
        }
    }

    /**
     * Downloads the args file named by the remote version only when its gameArgVersion is above
     * the stored one, for example remote 7 against local 5. An equal or lower remote version shows
     * the already-latest toast and hides the mask. The file goes to PathConstant.getGameArgPath,
     * and upGameArgConfig then imports it.
     */
    internal fun loadGameArgConfig(versionBean: ConfigVersion) {
        val localVersion: Int = SPConfig.GET_GAME_ARG_VERSION.value!!
        if (versionBean.gameArgVersion > localVersion) {
            val jsonPath = PathConstant.getGameArgPath(mContext, versionBean.fileName)
            GameResUtils.downGameArgConfig(versionBean.fileName, jsonPath, object :
                OnResultListener<String> {
                override fun onError(throwable: Throwable) {
                    Toast.makeText(mContext, "拉取失败!!!", Toast.LENGTH_SHORT).show()
                    findViewById<View>(R.id.rl_mask).visibility = View.GONE
                    LogUtils.err("loadGameArgConfig onError ", throwable.message)
                }

                override fun onSuccess(versionFilePath: String) {
                    upGameArgConfig(versionBean.gameArgVersion, versionFilePath)
                }

            })
        } else {
            Toast.makeText(mContext, "已经是最新!!!", Toast.LENGTH_SHORT).show()
            findViewById<View>(R.id.rl_mask).visibility = View.GONE
        }


    }

    /**
     * Inclusive range. A start above the end gives an empty list: getNumList(2, 1) is empty, while
     * getNumList(2, 8) has seven values.
     */
    private fun getNumList(start: Int, end: Int): List<Int> {
        val list: MutableList<Int> = ArrayList()
        if (start <= end) {
            for (i in start..end) {
                list.add(i)
            }
        }
        return list
    }

    /**
     * First step of the download chain. It calls GameResUtils.checkResVersion with the local
     * version path and passes the path reported on success to checkConfigVersion.
     */
    private fun loadOnlineRes() {
        //计算本地version路径
        val localVersionPath = PathConstant.getLocalVersionPath(mContext)
        GameResUtils.checkResVersion(localVersionPath, object : OnResultListener<String> {
            override fun onError(throwable: Throwable) {
                Toast.makeText(mContext, "拉取失败!!!", Toast.LENGTH_SHORT).show()
                findViewById<View>(R.id.rl_mask).visibility = View.GONE
                LogUtils.err("loadOnlineRes onError ", throwable.message)
            }

            override fun onSuccess(versionFilePath: String) {
                checkConfigVersion(versionFilePath)
            }
        })
    }

    /**
     * Start of the upload chain. It serializes every stored row as a ServerConfig tagged with the
     * stored version plus one, writes it to a new file and uploads that file. An empty table emits
     * an empty path, which onNext turns into the failure toast instead of an upload.
     */
    private fun sendServer() {
        findViewById<View>(R.id.rl_mask).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tv_tip).text = "正在上传..."
        object : RxJavaCreate<String>() {
            override fun onError(e: Throwable?) {
                super.onError(e)

                findViewById<View>(R.id.rl_mask).visibility = View.GONE
                Toast.makeText(mContext, "上传失败", Toast.LENGTH_SHORT).show()
            }

            override fun subscribe(emitter: ObservableEmitter<String>) {
                super.subscribe(emitter)
                val list = LevelConfigSQLHelper.getInstance().allSvgInfos
                if (list.size > 0) {
                    val nowVersion: Int = SPConfig.GET_GAME_ARG_VERSION.value!!
                    val serverConfig = ServerConfig(nowVersion + 1, list)
                    val json = Gson().toJson(serverConfig)
                    // The file name is a random UUID, a hyphen and the current epoch seconds, so
                    // each upload gets its own storage object.
                    val localPath = UUID.randomUUID()
                        .toString() + "-" + System.currentTimeMillis() / 1000
                    val localFilePath =
                        EWPathUtil.getGameConfigFilePath(MainApplication.CONTEXT, localPath)
                    FileUtils.writeToFile(true, localFilePath, json)
                    emitter.onNext(localFilePath)
                } else {
                    emitter.onNext("")
                }
                emitter.onComplete()
            }

            override fun onNext(localPath: String) {
                super.onNext(localPath)
                if (TextUtils.isEmpty(localPath)) {
                    Toast.makeText(mContext, "上传失败", Toast.LENGTH_SHORT).show()
                    findViewById<View>(R.id.rl_mask).visibility = View.GONE
                } else {
                    upLoadArg(localPath)
                }
            }
        }
    }

    /**
     * Imports a downloaded ServerConfig into the database. It records curVersion only when the
     * list is non-empty and the insert returns true. An empty file or empty list still completes
     * and shows the success toast, with the stored version unchanged.
     */
    private fun upGameArgConfig(curVersion: Int, jsonPath: String) {

        object : RxJavaCreate<Boolean>() {

            override fun onComplete() {
                super.onComplete()
                Toast.makeText(mContext, "更新成功!!!", Toast.LENGTH_SHORT).show()
                findViewById<View>(R.id.rl_mask).visibility = View.GONE
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                Toast.makeText(mContext, "更新失败!!!", Toast.LENGTH_SHORT).show()
                findViewById<View>(R.id.rl_mask).visibility = View.GONE
                LogUtils.err("upGameArgConfig onError ", e?.message)
            }

            override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                super.subscribe(emitter)
                val json = FileUtils.readFile(jsonPath, "UTF-8")
                if (!TextUtils.isEmpty(json)) {
                    val serverConfig: ServerConfig =
                        Gson().fromJson(json, object : TypeToken<ServerConfig>() {}.type)
                    if (serverConfig.list.isNotEmpty()) {
                        val result = LevelConfigSQLHelper.getInstance()
                            .insertOrUpSvgInfos(serverConfig.list)
                        if (result) {
                            //保存版本
                            SPConfig.GET_GAME_ARG_VERSION.value = curVersion
                        }
                    }
                }

                emitter.onComplete()
            }
        }
    }

    /**
     * Puts the args file under drawpuzzle/ with its own file name. On success it writes and
     * uploads the version descriptor; on failure it shows a toast and hides the mask.
     */
    private fun upLoadArg(filePath: String) {
        val storageRef: StorageReference = getStorageReference()
        val file = Uri.fromFile(File(filePath))
        val fileRef = storageRef.child("drawpuzzle/" + file.lastPathSegment)
        val uploadTask = fileRef.putFile(file)
        // Register observers to listen for when the upload is done or if it fails
        uploadTask.addOnFailureListener {
            Toast.makeText(mContext, "上传失败,确保google服务已连接", Toast.LENGTH_SHORT).show()
            findViewById<View>(R.id.rl_mask).visibility = View.GONE
        }.addOnSuccessListener {
            createVersionConfig(filePath, ::upLoadVersionConfig)
        }
    }

    /**
     * Uploads the descriptor into the same drawpuzzle/ folder. On success the stored version goes
     * up by one, for example from 5 to 6, which equals the gameArgVersion just published. A later
     * download of that same version therefore finds nothing newer.
     */
    internal fun upLoadVersionConfig(versionFilePath: String) {
        if (!TextUtils.isEmpty(versionFilePath)) {
            val storageRef: StorageReference = getStorageReference()
            val file = Uri.fromFile(File(versionFilePath))
            val fileRef = storageRef.child("drawpuzzle/" + file.lastPathSegment)
            val uploadTask = fileRef.putFile(file)
            // Register observers to listen for when the upload is done or if it fails
            uploadTask.addOnFailureListener {
                // Handle unsuccessful uploads
                Toast.makeText(mContext, "上传失败,确保google服务已连接", Toast.LENGTH_SHORT).show()
                findViewById<View>(R.id.rl_mask).visibility = View.GONE
            }.addOnSuccessListener {
                SPConfig.GET_GAME_ARG_VERSION.value = SPConfig.GET_GAME_ARG_VERSION.value!!.plus(1)
                Toast.makeText(mContext, "上传成功", Toast.LENGTH_SHORT).show()
                findViewById<View>(R.id.rl_mask).visibility = View.GONE
            }
        }
    }

    override fun onInitListener() {
        super.onInitListener()
        // rl_mask is registered but has no branch in onUnDoubleClickView, so tapping it runs
        // nothing here.
        addClickListener(R.id.bt_ok, R.id.bt_send, R.id.rl_mask, R.id.bt_up_local)
        // Returning true consumes the back key only while rl_mask is visible, so the dialog stays
        // open during a transfer; other keys and cases fall through.
        this.setOnKeyListener { _, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_BACK && findViewById<View>(
                R.id.rl_mask
            ).visibility == View.VISIBLE
        }
    }

    override fun onUnDoubleClickView(view: View?) {
        super.onUnDoubleClickView(view)
        when (view?.id) {
            R.id.bt_up_local -> {
                downLoad()
            }
            R.id.bt_send -> {
                sendServer()
            }
            R.id.bt_ok -> {
                clickOk()
            }
        }
    }

    /**
     * Entry point for callers. It sets the bean that initView and clickOk read, then shows the
     * dialog.
     */
    fun show(configBean: ConfigBean) {
        this.mConfigBean = configBean
        show()
    }

    /**
     * initView runs after super.show() on each show, rebinding the spinners to the current bean.
     * The size label repeats rol on both sides; for example, rol 5 shows 5X5.
     */
    override fun show() {
        super.show()
        initView()
        val tvName = findViewById<AppCompatTextView>(R.id.tv_name)
        tvName.text = mConfigBean.name
        val tvColumn = findViewById<AppCompatTextView>(R.id.tv_col)
        tvColumn.text = "${mConfigBean.rol}X${mConfigBean.rol}"
    }
}
