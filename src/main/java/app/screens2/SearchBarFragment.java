package app.screens2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.bus.EventBus;

import app.config.AppConfig;
import app.events.Nav;
import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.util.AppUtil;

/**
 * Search input that posts SearchQuery events after a debounce delay, either while typing or only
 * on the keyboard search action.
 */
public class SearchBarFragment extends Fragment
{
    public static String searchHintExtra = "com.selbero.azimov.fragments.Search_Bar_F.EXTRA_SEARCH_HINT";

    private static final String searchOnTextChangedExtra =
            "com.selbero.azimov.fragments.Search_Bar_F.EXTRA_SEARCH_ON_TEXT_CHANGE";


    public EditText searchField;

    private Nav navigation;

    private String hint = "";

    private String lastQuery = "";

    private boolean searchOnTextChange = true;

    private boolean resumed;

    /**
     * Configured delay is in seconds; 0.5 becomes 500 ms.
     */
    private final long debounceMillis;

    @SuppressLint("HandlerLeak")
    private final Handler searchHandler = new Handler(Looper.myLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            // A delayed message may fire after the activity is gone or finishing, so the query is
            // dropped then.
            Activity activity = getActivity();

            // Check activity
            if (activity != null && !activity.isFinishing())
            {
                // Message code 0 is the only search message; scheduleSearch removes pending ones
                // before posting so only the last text is searched.
                if (msg.what == 0)
                {
                    String query = (String) msg.obj;

                    EventBus.post(new SearchableListFragment.SearchQuery(query));
                }
            }
        }
    };

    public SearchBarFragment()
    {
        debounceMillis = (long) (AppConfig.getSearchAutomaticExecutionDelay() * 1000);
    }

    /**
     * Creates search bar fragment with a given hint
     *
     * @param hint The search hint
     * @return The fragment
     */
    public static SearchBarFragment newInstance(String hint)
    {
        SearchBarFragment fragment = new SearchBarFragment();

        Bundle arguments = new Bundle();

        // Pass in hint
        arguments.putString(searchHintExtra, hint);

        // Update args
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Intercepts the keyboard action
     *
     * @param view     The view that handled the action
     * @param actionId The action id
     * @param event    The event if any applies
     * @return True if the action was handled by this method
     */
    private boolean onEditorAction(TextView view, int actionId, KeyEvent event)
    {
        if (actionId == EditorInfo.IME_ACTION_SEARCH)
        {
            AppUtil.hideKeyboardFromView(getActivity(), getView());

            // When searching as you type the watcher has already scheduled the search, so the
            // action only hides the keyboard.
            if (!searchOnTextChange)
            {
                scheduleSearch();
            }

            return true;
        }
        return false;
    }

    /**
     * Handles the clicking of the clear button
     *
     * @param view The clicked view
     */
    private void onClearClicked(View view)
    {
        // Clear search text or exit search
        if (searchField != null &&
                searchField.getText().toString().equals(""))
        {
            // Exit search
            FragmentManager manager = getParentFragmentManager();

            manager.popBackStack();
        }

        // Clear search text
        else
        {
            searchField.setText("");
        }
    }

    /**
     * Restores search query from query extra
     */
    private void restoreQuery()
    {
        // Get navigation to get valid uri
        Nav navigation = getNavigationData();

        // Empty query
        if (TextUtils.isEmpty(lastQuery) && navigation != null)
        {
            lastQuery = navigation.getSearchQuery();
        }

        // Set the query
        searchField.setText(lastQuery);

        // Runs a search for the restored text regardless of the search-on-change setting.
        scheduleSearch();
    }

    /**
     * Schedules a search after the debounce delay
     */
    private void scheduleSearch()
    {
        String query = searchField.getText().toString();

        searchHandler.removeMessages(0);

        Message message = Message.obtain(searchHandler, 0, query);

        searchHandler.sendMessageDelayed(message, debounceMillis);
    }

    /**
     * Gets navigation data from arguments
     *
     * @return The navigation data
     */
    protected Nav getNavigationData()
    {
        // Restore from arguments if available
        if (navigation == null)
        {
            Bundle arguments = getArguments();

            if (arguments != null)
            {
                // Navigation data is read lazily from the "navigation" uri argument and cached;
                // null when no arguments or uri.
                Uri uri = arguments.getParcelable("navigation");

                if (uri != null)
                {
                    navigation = new Nav(uri);
                }
            }
        }

        return navigation;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Get edit field
        searchField = getView().findViewById(ResourceIds.searchField);
        searchField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        searchField.setHint(hint);
        searchField.requestFocus();

        if (searchOnTextChange)
        {
            // Listen for text input to start auto-search
            searchField.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    // Reset text size
                    if (s.length() == 0)
                    {
                        searchField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    }
                    else
                    {
                        // Begin text input
                        searchField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                        // lastQuery is not cleared when the text becomes empty, so restoreQuery
                        // may bring back the previous text.
                        lastQuery = s.toString();
                    }

                    // Search
                    scheduleSearch();
                }

                @Override
                public void afterTextChanged(Editable s)
                {

                }
            });
        }

        // Listen for search action
        searchField.setOnEditorActionListener(this::onEditorAction);

        // Listen for clicking of the cancel button
        ImageButton cancelButton = getView().findViewById(ResourceIds.searchClearButton);
        cancelButton.setOnClickListener(this::onClearClicked);

        // Update query
        restoreQuery();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // Get search on text change
        if (args != null && args.containsKey(searchOnTextChangedExtra))
        {
            searchOnTextChange = args.getBoolean(searchOnTextChangedExtra);
        }

        // Get hint
        if (args != null && args.containsKey(searchHintExtra))
        {
            hint = args.getString(searchHintExtra);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(LayoutRes.searchBar, container, false);

        return root;
    }

    @Override
    public void onPause()
    {
        AppUtil.hideKeyboardFromView(getActivity(), getView());

        // Pending searches are cancelled so none is posted while paused.
        searchHandler.removeMessages(0);

        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Keyboard is shown only on the first resume, not on every return.
        if (!resumed)
        {
            resumed = true;
            searchField.requestFocus();
            AppUtil.showKeyboard(getActivity(), searchField);
        }
    }
}
