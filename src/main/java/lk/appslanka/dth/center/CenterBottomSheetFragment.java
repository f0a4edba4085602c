/*
 * A bottom-sheet dialog that lists every center stored in the local Sugar ORM database, sorted by
 * code, with a search field that filters as the user types. onActivityCreated wires the views,
 * builds the adapter over this fragment's own centers list, and then fills that list from the
 * database. Because the list is shared, the adapter shows rows added after it was built. Choosing
 * a row is handled in CenterAdapter, which dismisses this sheet and reports to the host activity,
 * so the host must implement its listener. A menu search view, when one is created, feeds the same
 * filter.
 */
package lk.appslanka.dth.center;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.List;

import lk.appslanka.dth.R;
import lk.appslanka.dth.entities.Center;

public class CenterBottomSheetFragment extends BottomSheetDialogFragment {
    private static final int MAKE_CALL_PERMISSION_REQUEST_CODE = 1;

    private RecyclerView lvCenters;
    private CenterAdapter adapter;
    /**
     * Passed to the adapter by reference, so it is cleared and refilled in place.
     */
    ArrayList<Center> centers = new ArrayList<>();
    private static final String TAG = "CustomerFragment";
    private EditText etSearch;
    private SearchView searchView;

    /**
     * The args bundle is not used. Every call returns a new fragment.
     */
    public static CenterBottomSheetFragment newInstance(Bundle args) {
        CenterBottomSheetFragment instance = new CenterBottomSheetFragment();

        return instance;
    }

    @Override
    public void onStart() {
        super.onStart();
        // On every start the dialog window is stretched to full width, while its height follows
        // the content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.center_bottom_sheet, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The toolbar is hidden, so the sheet shows only the search field and the list.
        Toolbar toolbar = super.getView().findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);

        // This sets the title of the host activity, not the sheet's.
        getActivity().setTitle(getString(R.string.select_the_customer));

        lvCenters = super.getView().findViewById(R.id.recycler_view);

        etSearch = super.getView().findViewById(R.id.etSearch);
        etSearch.setHint(getString(R.string.search));
        etSearch.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));

        // Passing this sheet lets the adapter dismiss it on selection; building the adapter throws
        // if the activity does not implement the selection listener.
        adapter = new CenterAdapter(getActivity(), centers, this);

        lvCenters.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        lvCenters.setLayoutManager(mLayoutManager);
        lvCenters.setAdapter(adapter);
        lvCenters.setNestedScrollingEnabled(true);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence text, int start, int before, int count) {
                // Each change filters again from the full list, and the result is applied
                // asynchronously in publishResults.
                adapter.getFilter().filter(text);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // tapping the right-hand drawable clears the search
        etSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables returns left, top, right and bottom in that order, so index
                // 2 is the right-hand drawable.
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A touch counts as on the icon when its x is within the icon's width of the
                    // field's right edge: with the right edge at 1000 and a 48-wide icon, any x of
                    // 952 or more matches.
                    if (event.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        etSearch.setText("");
                        // Setting empty text already fires the watcher, and this explicit empty
                        // filter also restores the full list.
                        adapter.getFilter().filter("");
                        // Returning true consumes the touch, so the field does not handle it any
                        // further.
                        return true;
                    }
                }
                return false;
            }
        });

        // The list is emptied first so that a repeated call does not add the stored centers twice.
        centers.clear();
        loadFromDb();
    }

    private void loadFromDb() {
        // The null where, args, group and limit arguments select every stored center, ordered by
        // code ascending.
        List<Center> centerList = SugarRecord.find(Center.class, null, null, null, " code asc", null);
        centers.addAll(centerList);
        // The whole list is redrawn, and any search text already entered is not applied to the new
        // rows.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.menu_customer, menu);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Binds the search view to the host activity's searchable configuration.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // Lifting the width cap lets the expanded search view use all the room the toolbar gives
        // it.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter recycler view when query submitted
                adapter.getFilter().filter(query);
                // Returning false leaves the search view's own default handling of the submit in
                // place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed
                adapter.getFilter().filter(query);
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
