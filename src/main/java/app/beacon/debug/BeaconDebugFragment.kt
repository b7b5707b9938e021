/*
 * Builds a beacon debugging screen entirely in code: a scroll view holding one vertical layout,
 * filled section by section from onCreateView in the order they appear on screen. Buttons read and
 * clear stored beacon state through beaconService.prefs, toggle scanning, or feed a hand-built
 * BeaconLogEntry to beaconService.controller. The three text-view fields and the log view are set
 * only while the sections are built, so every refresh method needs onCreateView to have run first.
 * onActivityCreated fills the lists once, and the two @Subscribe handlers keep the log and the
 * lists current as visit and trigger events arrive.
 */
package app.beacon.debug

import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.beacon.BeaconComponent
import app.beacon.BeaconController
import app.beacon.GeofenceTransition
import app.events.Nav
import app.res2.LayoutRes
import app.res2.ResourceIds
import app.res2.StringRes
import app.screens2.BaseFragment
import app.util.ViewUtil.AlertDialogBuilder
import app.util.ApiSigning
import app.util.AppUtil
import app.util.ReplaceInfoUtil
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.Controller
import com.selbero.azimov.view.AzimovButton
import com.selbero.azimov.view.AzimovTextView
import io.Subscribe
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Stack
import visits.BeaconLogEntry
import beaconevents.BeaconTriggerEvent
import beaconevents.VisitEvent
import snackbar.SnackbarBuilder

class BeaconDebugFragment : BaseFragment() {

    /**
     * Nullable rather than lateinit because logVisit may receive events before the view exists; it
     * writes through a safe call, while clearLog assumes the view was built.
     */
    private var logTextView: TextView? = null
    /**
     * This and the next two lateinit fields are assigned only by their add*Section methods;
     * reading them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var triggeredActionIdsTV: TextView
    private lateinit var inRangeActionIdsTV: TextView
    private lateinit var triggerTimesTV: TextView
    /**
     * Holds the received entries with the oldest at index 0; logVisit appends to the end and trims
     * from the front.
     */
    private val logEntries = Stack<BeaconLogEntry>()
    /**
     * Resolved once when the fragment object is constructed, and shared by every handler below.
     */
    private val beaconService: BeaconComponent = ProductCore.getInstance().getComponent(BeaconComponent::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireRegistration()
        // Keeps the soft keyboard hidden when the screen opens, even though several sections
        // contain text fields.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Returns no view when detached, in which case none of the section fields are assigned.
        val activity = activity ?: return null
        val scrollView = ScrollView(activity)
        val padding = AppUtil.dpToPx(8)
        scrollView.setPadding(padding, padding, padding, padding)
        val mainLayout = LinearLayout(activity)
        mainLayout.orientation = LinearLayout.VERTICAL
        scrollView.addView(mainLayout)
        // One params object is reused for most sections, so all of them are full width and wrap
        // their content height.
        val wrapParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        mainLayout.addView(AlertDialogBuilder.fromResource(activity, StringRes.beacon_debug_title).build(), wrapParams)
        // Monitoring control switch
        val btMonitorSwitch = SwitchCompat(activity)
        btMonitorSwitch.setText(StringRes.beacon_monitoring)
        val manager = beaconService.delegateManager
        // The starting state mirrors isBluetoothEnabled, not whether a scan is running, and it is
        // set before the listener so that it does not start or stop a scan.
        btMonitorSwitch.isChecked = manager.isBluetoothEnabled()
        btMonitorSwitch.setOnCheckedChangeListener { buttonView, isChecked -> onMonitorToggled(manager, buttonView, isChecked) }
        btMonitorSwitch.setPadding(0, padding, 0, padding)
        mainLayout.addView(btMonitorSwitch, wrapParams)

        // The call order sets the vertical order of the sections, and each call also assigns the
        // field its section owns.
        addBeaconStatusButton(mainLayout, wrapParams)
        addBeaconTestSection(mainLayout, wrapParams)
        addManualTriggerSection(mainLayout, wrapParams)
        addTriggerTimesSection(mainLayout, wrapParams)
        addTriggeredIdsSection(mainLayout, wrapParams)
        addCampaignSection(mainLayout, wrapParams)
        addInRangeSection(mainLayout, wrapParams)
        addLogSection(mainLayout, wrapParams)
        return scrollView
    }

    private fun addStringButton(textResId: Int, listener: View.OnClickListener, layout: LinearLayout, params: LinearLayout.LayoutParams) {
        // Resolves the string resource, then delegates to addButton.
        addButton(getString(textResId), listener, layout, params)
    }

    private fun addButton(label: String, listener: View.OnClickListener, layout: LinearLayout, params: LinearLayout.LayoutParams) {
        val button = AzimovButton(activity)
        button.text = label
        button.setOnClickListener(listener)
        layout.addView(button, params)
    }

    // Adds an UI to trigger a beacon manually
    private fun addManualTriggerSection(layout: LinearLayout, params: LinearLayout.LayoutParams) {
        layout.addView(AlertDialogBuilder.fromResource(activity, StringRes.manual_trigger_header).build(), params)
        val innerLayout = LinearLayout(activity)
        innerLayout.orientation = LinearLayout.HORIZONTAL
        layout.addView(innerLayout, params)
        innerLayout.addView(TextView(activity).apply {
            text = getString(StringRes.manual_trigger_first_label)
        }, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
        innerLayout.addView(EditText(activity).apply {
            setText("0")
            inputType = InputType.TYPE_CLASS_NUMBER
        }, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        innerLayout.addView(TextView(activity).apply {
            text = getString(StringRes.manual_trigger_second_label)
        }, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
        innerLayout.addView(EditText(activity).apply {
            setText("0")
            inputType = InputType.TYPE_CLASS_NUMBER
        }, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        innerLayout.addView(Button(activity).apply {
            val label = getString(StringRes.manual_trigger_button)
            text = label
            setOnClickListener(::onNoOpClick)
        }, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
    }

    // The manual trigger button has no action.
    private fun onNoOpClick(view: View) {
    }

    private fun addCampaignSection(layout: LinearLayout, params: LinearLayout.LayoutParams) {
        // Probes for the optional delegate class by name; when it is missing, the whole campaign
        // section, header included, is left out.
        val isArubaPresent = try {
            Class.forName("com.pritelor.arubabeacons.ArubaBeaconServiceDelegate")
            true
        } catch (e: ClassNotFoundException) {
            false
        }
        if (isArubaPresent) {
            layout.addView(AlertDialogBuilder.fromResource(activity, StringRes.campaigns_header).build(), params)
            addStringButton(StringRes.start_campaign_monitoring, View.OnClickListener(::onStartCampaignClick), layout, params)
            addStringButton(StringRes.stop_campaign_monitoring, View.OnClickListener(::onStopCampaignClick), layout, params)
            addStringButton(StringRes.reset_all_campaigns, View.OnClickListener(::onResetCampaignsClick), layout, params)
        }
    }

    private fun onStartCampaignClick(view: View) {
        // All three campaign buttons pass true, so when the network is down they show a message
        // instead of attempting the reflective call.
        invokeArubaAction("startCampaignMonitoring", true)
    }

    private fun onStopCampaignClick(view: View) {
        invokeArubaAction("stopCampaignMonitoring", true)
    }

    private fun onResetCampaignsClick(view: View) {
        invokeArubaAction("resetAllCampaigns", true)
    }

    private fun addBeaconTestSection(layout: LinearLayout, params: LinearLayout.LayoutParams) {
        layout.addView(AlertDialogBuilder.fromResource(activity, StringRes.beacon_test_header).build(), params)
        // With attachToRoot true, inflate returns the parent layout itself, so the lookups below
        // search everything added to it so far.
        val root = LayoutInflater.from(Controller.getAppContext()).inflate(LayoutRes.beacon_test_trigger, layout, true)

        // The non-null assertions make a layout that lacks any of these ids fail as soon as the
        // section is built.
        val rgTriggerGroup = root.findViewById<RadioGroup>(ResourceIds.trigger_group)!!
        val btnGoToEvent = root.findViewById<Button>(ResourceIds.trigger_button)!!
        val tvBeaconMajorId = root.findViewById<TextView>(ResourceIds.beacon_major_id)!!

        btnGoToEvent.setOnClickListener {
            onTestTriggerClick(rgTriggerGroup, tvBeaconMajorId,it)
        }
    }

    private fun onTestTriggerClick(rgTriggerGroup: RadioGroup, tvBeaconMajorId: TextView, view:View) {
        // When neither the arrival nor the dwell button is checked, including when nothing is
        // selected, the branch below falls through to DEPARTURE.
        val isArrivalTriggerRb = rgTriggerGroup.checkedRadioButtonId == ResourceIds.arrival_trigger
        val isDwellTriggerRb = rgTriggerGroup.checkedRadioButtonId == ResourceIds.dwell_trigger
        // The major id of the testing beacon.
        val testBeaconId = tvBeaconMajorId.text.toString()

        // For example, arrival with major id text "42" yields an entry whose first two arguments
        // are both "42", stamped with the current time and 0L; only the dwell case passes a
        // non-zero fifth argument.
        val trigger = if (isArrivalTriggerRb) {
            BeaconLogEntry(testBeaconId, testBeaconId, GeofenceTransition.ARRIVAL, System.currentTimeMillis(), 0L, "beacon_test_ua_tag", null)
        } else if(isDwellTriggerRb) {
            BeaconLogEntry(testBeaconId, testBeaconId, GeofenceTransition.DWELL, System.currentTimeMillis(), 135230L, "beacon_test_ua_tag", null)

        } else {
            BeaconLogEntry(testBeaconId, testBeaconId, GeofenceTransition.DEPARTURE, System.currentTimeMillis(), 0L, "beacon_test_ua_tag", null)
        }

        // The test trigger goes to the controller as a scanned visit would, its
        // "beacon_test_ua_tag" geofence tag included.
        beaconService.controller.onChanged(trigger)
    }

    private fun addInRangeSection(layout: LinearLayout, params: LinearLayout.LayoutParams) {
        layout.addView(AlertDialogBuilder.fromResource(activity, StringRes.in_range_header).build(), params)
        inRangeActionIdsTV = AzimovTextView(activity)
        layout.addView(inRangeActionIdsTV, params)
        val button = AzimovButton(activity)
        button.setText(StringRes.reset_button)
        button.setOnClickListener(::onResetInRangeClick)
        layout.addView(button, params)
    }

    /**
     * Clears the stored in-range items and refreshes the in-range list.
     */
    private fun onResetInRangeClick(view: View) {
        beaconService.prefs.clearActiveVenues()
        refreshInRangeIds()
    }

    private fun addLogSection(layout: LinearLayout, params: LinearLayout.LayoutParams) {
        layout.addView(AlertDialogBuilder.fromResource(activity, StringRes.log_header).build(), params)
        logTextView = AzimovTextView(activity)
        // The log area has a fixed 300 dp height instead of wrapping its content like the other
        // sections.
        layout.addView(logTextView, LinearLayout.LayoutParams(MATCH_PARENT, AppUtil.dpToPx(300)))
        val button = AzimovButton(activity)
        button.setText(StringRes.clear_log)
        button.setOnClickListener(::clearLog)
        layout.addView(button, params)
    }

    /**
     * Clears both the visible text and the stored logEntries.
     */
    private fun clearLog(button: View) {
        logEntries.clear()
        // Relies on addLogSection having set the view; clearing the stack as well means later
        // events rebuild the log from empty.
        logTextView!!.text = ""
    }

    // Adds a button that checks the current beacon status.
    private fun addBeaconStatusButton(layout: LinearLayout, params: LinearLayout.LayoutParams) {
        addButton("Check Beacon Status", View.OnClickListener(::requestBeaconStatus), layout, params)
    }

    private fun requestBeaconStatus(view: View) {
        // Only posts a navigation event for the status route; no status is computed on this
        // screen.
        ReplaceInfoUtil.post(Nav("/beacon_debug_status"))
    }

    private fun addTriggerTimesSection(layout: LinearLayout, params: LinearLayout.LayoutParams) {
        layout.addView(AlertDialogBuilder.fromResource(activity, StringRes.trigger_times_header).build(), params)
        triggerTimesTV = AzimovTextView(activity)
        layout.addView(triggerTimesTV, params)
        val button = AzimovButton(activity)
        button.setText(StringRes.clear_trigger_times)
        button.setOnClickListener(::onClearTriggerTimesClick)
        layout.addView(button, params)
    }

    /**
     * Clears the triggered map, which also feeds the triggered-id list. That list is not
     * refreshed here.
     */
    private fun onClearTriggerTimesClick(view: View) {
        beaconService.prefs.clearLastTriggerTimes()
        refreshTriggerTimes()
    }

    private fun addTriggeredIdsSection(layout: LinearLayout, params: LinearLayout.LayoutParams) {
        layout.addView(AlertDialogBuilder.fromResource(activity, StringRes.triggered_ids_header).build(), params)
        triggeredActionIdsTV = AzimovTextView(activity)
        layout.addView(triggeredActionIdsTV, params)
        val button = AzimovButton(activity)
        button.setText(StringRes.reset_button)
        button.setOnClickListener(::onResetTriggeredClick)
        layout.addView(button, params)
    }

    /**
     * This clears the same triggered map as the trigger-times button and refreshes both the
     * triggered-id list and the trigger-times text.
     */
    private fun onResetTriggeredClick(view: View) {
        beaconService.prefs.clearLastTriggerTimes()
        refreshTriggeredIds()
        refreshTriggerTimes()
    }

    /**
     * ArubaUtil is resolved by name and methodName is looked up as a public no-argument method,
     * then invoked with a null receiver, so it must be static. Any failure (class or method not
     * found, or an exception thrown inside the method) is turned into the message of the
     * underlying exception, or its description when the message is null, and shown in a
     * snackbar instead of propagating.
     */
    private fun invokeArubaAction(methodName: String, requiresInternet: Boolean) {
        // The network check comes first, so offline the reflective lookup is never attempted.
        val resultText = 
                if (requiresInternet && !ApiSigning.isNetworkAvailable()){
                    "Internet connection required"
                }else{
                    try {
                        val util = Class.forName("com.pritelor.arubabeacons.ArubaUtil")
                        val method = util.getMethod(methodName)
                        method.invoke(null) // invoke static method via reflection
                        methodName + " success"
                    } catch (e: Exception) {
                        (e.cause ?: e).let { it.message ?: it.toString() }
                    }                
                }


        // Each step is a safe call, so nothing is shown when the builder returns null.
        SnackbarBuilder.from(activity)?.message(resultText)?.show()
    }

    private fun onMonitorToggled(beaconManager: BeaconController, button: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            // The switch starts and stops scanning directly; no stored preference is written here.
            beaconManager.startScan()
        } else {
            beaconManager.stopScan()
        }
    }

    private fun refreshInRangeIds() {
        val inRangeVenues = beaconService.prefs.activeVenues
        val inRangeIds = StringBuilder()
        // A separator goes before every venue but the first, so venues A1/Lobby and B2/Cafe render
        // as "A1|Lobby – B2|Cafe"; an empty set clears the text.
        for (venue in inRangeVenues) {
            if (inRangeIds.isNotEmpty()) {
                inRangeIds.append(" – ")
            }
            inRangeIds.append(venue.getSerial())
            inRangeIds.append("|")
            inRangeIds.append(venue.name())
        }
        inRangeActionIdsTV.text = inRangeIds.toString()
    }

    private fun refreshTriggerTimes() {
        // Only the times are shown, without their ids, in the map's own iteration order.
        val triggerTimeEpochs = beaconService.prefs.lastTriggerTimes.values
        val triggeredIds = StringBuilder()
        // The pattern has no month or year and uses the device's default time zone, so a trigger
        // at 14:03:09 on the 5th shows as "05.14:03:09".
        val format = SimpleDateFormat("dd.HH:mm:ss", Locale.US)
        for (triggerTime in triggerTimeEpochs) {
            val triggerDate = Date(triggerTime)
            if (triggeredIds.isNotEmpty()) {
                triggeredIds.append(" – ")
            }
            triggeredIds.append(format.format(triggerDate))
        }
        triggerTimesTV.text = triggeredIds.toString()
    }

    private fun refreshTriggeredIds() {
        val triggerTimeEpochs = beaconService.prefs.lastTriggerTimes.keys
        // Joins the map's keys in iteration order; an empty map leaves the view blank.
        triggeredActionIdsTV.text = TextUtils.join(" – ", triggerTimeEpochs)
    }

    @Subscribe
    fun logVisit(ottoVisit: VisitEvent) {
        logEntries.add(ottoVisit.entry)
        // The loop removes ten entries before it breaks, so reaching 21 entries cuts the log back
        // to 11.
        if (logEntries.size > 20) {
            // Drop the ten oldest entries
            var i = 0
            while (true) {
                i++
                logEntries.removeAt(0)
                if (i > 9) {
                    break
                }
            }
        }
        val logString = StringBuilder()
        for (entry in logEntries) {
            // Inserting each entry at the front shows the newest first, with entries separated by
            // a blank line and rendered through their toString.
            logString.insert(0, "\n\n")
                     .insert(0, entry)
        }
        // Safe call because a visit may be delivered before the log view is created.
        logTextView?.text = logString
    }

    @Subscribe
    fun onActionTrigger(beaconTrigger: BeaconTriggerEvent) {
        // A trigger may change all three stored views of state, so every list is refreshed.
        refreshTriggeredIds()
        refreshInRangeIds()
        refreshTriggerTimes()
    }

    /**
     * Runs after onCreateView, so the lateinit text views already exist when the initial refresh
     * reads the stored state.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        refreshTriggeredIds()
        refreshInRangeIds()
        refreshTriggerTimes()
    }
}
