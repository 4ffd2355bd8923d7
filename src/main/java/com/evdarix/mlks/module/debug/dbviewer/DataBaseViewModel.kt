/*
 * Backs a debug database browser that turns stored Realm model classes into an HTML table. Class
 * display names are published once, at construction. Choosing a class through onItemSelected, or
 * changing the sort through updateSortParams, rebuilds the page through buildDataPage. That method
 * reflects over the class's getters, queries every row and pushes the finished HTML to dataToShow.
 * Header cells report clicks back to the host through an embedded ml.trigger('sort', ...) script.
 */
package com.evdarix.mlks.module.debug.dbviewer

import android.os.Build
import android.text.Html
import android.text.TextUtils
import android.view.MenuItem

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.evdarix.domain.debug.dbviewer.GetAllDBClassesUseCase
import com.evdarix.lib.mlkc.utilities.Utils

import io.realm.RealmObject
import io.realm.Sort

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.util.Arrays
import java.util.Locale

class DataBaseViewModel : ViewModel() {

    /**
     * This must be declared before dbClasses. Property initializers run in order, so dbClasses
     * would otherwise read an uninitialized delegate. The lazy is therefore resolved as soon as
     * the view model is constructed.
     */
    private val useCaseLazy = lazy { GetAllDBClassesUseCase() }

    private val dbClassesUseCase: GetAllDBClassesUseCase
        get() = useCaseLazy.value

    /**
     * Fixed at construction. Both the published names and the title lookup in findClassByTitle are
     * derived from this list.
     */
    private var dbClasses:List<Class<out RealmObject>> = dbClassesUseCase.invoke()

    private val mutableClassNames = MutableLiveData<List<String>>()

    val allDBClassesNames: LiveData<List<String>> = mutableClassNames

    private val mutableDataToShow = MutableLiveData<String>()

    val dataToShow : LiveData<String> = mutableDataToShow

    /**
     * Stays null until a menu title matches a class. While it is null, buildDataPage returns
     * without publishing anything.
     */
    private var selectedClass: Class<out RealmObject>? = null

    /**
     * Sort state is reset by onItemSelected and replaced by updateSortParams. buildDataPage reads
     * it both for the query and for marking the selected header.
     */
    var mSortDescending: Boolean = false
        private set
    var mSortEntityAttributeName: String? = null
        private set

    /**
     * Runs after the property initializers above, so dbClasses is already filled. Setting value
     * directly means the view model has to be created on the main thread.
     */
    init {
        mutableClassNames.value = dbClasses.map {
            toDisplayName(it)
        }
    }

    /**
     * Returns the first class whose display name equals the title, or null. If two classes share a
     * display name, the later one can never be selected.
     */
    private fun findClassByTitle(title: String): Class<out RealmObject>? {
        return dbClasses.find { toDisplayName(it) == title }
    }

    /**
     * Strips an optional "KC" prefix and then an optional "RealmProxy" suffix. For example,
     * "KCUserRealmProxy" becomes "UserRealmProxy" and then "User". The cut index uses displayName,
     * which may already be two characters shorter.
     */
    private fun toDisplayName(clazz: Class<out RealmObject>): String {
        val className = clazz.simpleName
        var displayName = className
        if (className.startsWith("KC")) {
            displayName = className.substring(2)
        }
        if (className.endsWith("RealmProxy")) {
            val i = displayName.length - "RealmProxy".length
            displayName = displayName.substring(0, i)
        }
        return displayName
    }

    /**
     * Builds the getter and column lists, queries and sorts the rows, writes the HTML head, header
     * row and body rows, and publishes the result. The getters and attributes lists are kept
     * parallel, so index i of each describes the same column.
     */
    private fun buildDataPage() {
        val clazz = selectedClass ?: return
        val attributes = mutableListOf<String>()
        val getters = mutableListOf<Method>()
        val targetMap: MutableMap<Class<*>, Method?> = HashMap()
        val declaredMethods = clazz.declaredMethods
        for (method in declaredMethods) {
            // Only instance getters become columns here. Static getters enter only through the
            // raw-prefix mapping below.
            if (method.name.startsWith("get") && !Modifier.isStatic(method.modifiers)) {
                // Turns "getFooBar" into "fooBar" by lowercasing the first letter after "get".
                val name = method.name.substring(3).substring(0, 1).lowercase(
                    Locale.getDefault()
                ) + method.name.substring(
                    4
                )

                // Put the primary key on the 0-index
                if ("objectId" == name) {
                    // Inserting at 0 in both lists keeps them aligned and makes the objectId value
                    // the first cell of every row.
                    getters.add(0, method)
                    attributes.add(0, name)
                    continue
                }
                // For "getRawStatus" (name "rawStatus"), this looks for a static "getStatus". If
                // that is found, the static method supplies the column, which is labelled
                // "status". Otherwise the raw getter itself is kept under "rawStatus".
                if (name.startsWith("raw")) {
                    var found = false
                    for (checkMethod in declaredMethods) {
                        if (checkMethod.name == "get" + method.name.substring(6)
                            && Modifier.isStatic(checkMethod.modifiers)
                        ) {
                            found = true
                            getters.add(checkMethod)
                            attributes.add(
                                name.substring(3, 4).lowercase(Locale.getDefault()) + name
                                    .substring(4)
                            )
                            break
                        }
                    }
                    if (!found) {
                        getters.add(method)
                        attributes.add(name)
                    }
                    continue
                }
                getters.add(method)
                attributes.add(name)
            }
        }
        // Fetches every row of the selected class, unsorted unless a sort attribute is set below.
        var query = Utils.getRealmInstance().where(clazz).findAll()

        mSortEntityAttributeName?.let {
            query = query.sort(it, if(mSortDescending) Sort.DESCENDING else Sort.ASCENDING)
        }
        val stringBuilder = StringBuilder()
        stringBuilder.append("<!DOCTYPE html>\n")
        stringBuilder.append(
            "<html><head>" +
                    "<meta name=\"viewport\" content=\"width=device-width, user-scalable=no\">" +
                    "<title>Debug</title>\n" +
                    "<style type=\"text/css\">\n"
        )
        stringBuilder.append("html, body { margin: 0; padding: 0 }\n")
        stringBuilder.append("table { border: 1px solid #ccc; border-collapse: collapse }\n")
        stringBuilder.append("table tr.selected { background-color: #ccc }\n")
        stringBuilder.append("table tr th.selected { background-color: #aaa }\n")
        stringBuilder.append("table tr { -webkit-tap-highlight-color: rgba(0, 0, 0, 0) }\n")
        stringBuilder.append(
            "table th { border: 1px solid #aaa; padding: 10px; white-space: nowrap; " +
                    "font-family: \'Helvetica\'; background-color: #ddd }\n"
        )
        stringBuilder.append(
            "table td { border: 1px solid #aaa; padding: 10px; " +
                    "font-family: \'Helvetica\'; font-size: 14px }\n"
        )
        stringBuilder.append("table td:not(.large) { white-space: nowrap }\n")
        stringBuilder.append("\n</style>\n")
        stringBuilder.append("<script>\n")
        // Defines ml.trigger. On iOS it fires an event by briefly attaching an iframe whose src is
        // a js-frame: URL carrying the JSON params. On Android it calls ml_web_bridge.trigger when
        // that object exposes such a function. Elsewhere it does nothing.
        stringBuilder.append("(function(){var isAndroid,isIOS,ml;ml={},isIOS=navigator.userAgent.match(/(iPad|iPhone|iPod)/i)?!0:!1,isAndroid=-1!==navigator.userAgent.toLowerCase().indexOf(\"android\"),ml.trigger=isIOS?function(event,params){var iframe;return null==params&&(params={}),iframe=document.createElement(\"IFRAME\"),iframe.setAttribute(\"src\",\"js-frame:\"+event+\":\"+encodeURIComponent(JSON.stringify(params))),document.documentElement.appendChild(iframe),iframe.parentNode.removeChild(iframe),iframe=null}:isAndroid?function(event,params){return null==params&&(params={}),\"undefined\"!=typeof ml_web_bridge&&null!==ml_web_bridge?\"function\"==typeof ml_web_bridge.trigger?ml_web_bridge.trigger(event,JSON.stringify(params)):void 0:void 0}:function(event,params){null==params&&(params={})},this.ml=ml}).call(this);")
        stringBuilder.append("\n</script>")
        stringBuilder.append("</head><body>")
        stringBuilder.append("<table><thead><tr>")
        // This header stands for the objectId column, which is why the loop skips objectId.
        stringBuilder.append("<th>id</th>")
        for (attributeName in attributes) {
            if (attributeName == "objectId") continue
            // The current sort column is marked selected and shows ↓ for descending or ↑ for
            // ascending. Other headers mark themselves selected on click, before the host rebuilds
            // the page.
            if (TextUtils.equals(mSortEntityAttributeName, attributeName)) {
                val arrow = if (mSortDescending) "\u2193" else "\u2191"
                stringBuilder.append("<th class=\"selected\" onclick=\"ml.trigger('sort',{name:'")
                    .append(attributeName).append("'});return false;\">").append(arrow).append(" ")
                    .append(attributeName).append("</th>")
            } else {
                stringBuilder.append("<th onclick=\"ml.trigger('sort',{name:'").append(
                    attributeName).append(
                    "'});this.className='selected';return false;\">"
                )
                    .append(attributeName).append("</th>")
            }
        }
        stringBuilder.append("</tr></thead>")
        try {

            for (rowObject in query) {
                val sample = getters[0]
                stringBuilder.append("<tr>")
                for (getter in getters) {
                    var rowValue: Any? = null
                    // A static getter is called only on API 26 or later, where parameterCount
                    // exists. It receives the row as its last argument and null for any others. On
                    // older versions rowValue stays null and renders as "null".
                    if (Modifier.isStatic(getter.modifiers)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            val parameterCount = getter.parameterCount
                            if (parameterCount > 0) {
                                val arguments = arrayOfNulls<Any>(parameterCount)
                                arguments[arguments.size - 1] = rowObject
                                rowValue = getter.invoke(null, *Arrays.copyOf(arguments, parameterCount))
                            }
                        }
                    } else {
                        rowValue = getter.invoke(rowObject)
                    }
                    // A linked object is shown as DisplayName@objectId. The getObjectId lookup is
                    // cached per class in targetMap, including a null entry for classes without
                    // one. The containsKey check tells that cached null apart from a class not yet
                    // looked up.
                    if (rowValue is RealmObject) {
                        val rowClazz = rowValue.javaClass
                        var targetGetter: Method? = targetMap[rowClazz]
                        if (targetGetter == null && !targetMap.containsKey(rowClazz)) {
                            try {
                                targetGetter = rowValue.javaClass.getDeclaredMethod("getObjectId")
                            } catch (e: NoSuchMethodException) {
                                e.printStackTrace()
                            }
                            targetMap[rowClazz] = targetGetter
                        }
                        if (targetGetter != null) {
                            stringBuilder.append("<td>")
                                .append(toDisplayName(rowClazz))
                                .append("@")
                                .append(targetGetter.invoke(rowValue))
                                .append("</td>")
                        } else {
                            stringBuilder.append("<td>null</td>")
                        }
                    } else {
                        // A null value becomes "null". Text starting with "{" is placed in a
                        // pre/code cell with class "large", which the stylesheet exempts from
                        // nowrap. All text is HTML-escaped.
                        val value = rowValue.toString()
                        if (value.startsWith("{")) {
                            stringBuilder.append("<td class=\"large\"><pre><code>").append(Html.escapeHtml(value))
                                .append("</code></pre></td>")
                        } else {
                            stringBuilder.append("<td>")
                                .append(Html.escapeHtml(value))
                                .append("</td>")
                        }
                    }
                }
                stringBuilder.append("</tr>")
            }
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        }
        stringBuilder.append("</table>").append("</body></html>")

        // setValue on LiveData requires the main thread, so every caller of buildDataPage must run
        // there.
        mutableDataToShow.value = stringBuilder.toString()
    }

    /**
     * Resets the sort so a newly chosen class starts unsorted. If no class matches the title,
     * nothing is published and the previous page stays visible.
     */
    fun onItemSelected(item: MenuItem) {
        val selectedClass = findClassByTitle("" + item.title)
        this.selectedClass = selectedClass
        mSortEntityAttributeName = null
        mSortDescending = false
        buildDataPage()
    }

    /**
     * Rebuilds the page for the currently selected class. Passing a null name drops the sort and
     * restores query order.
     */
    fun updateSortParams(sortDescending: Boolean, sortEntityAttributeName: String?) {
        mSortEntityAttributeName = sortEntityAttributeName
        mSortDescending = sortDescending
        buildDataPage()
    }
}
