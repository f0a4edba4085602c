package lk.appslanka.dth.center;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import lk.appslanka.dth.R;
import lk.appslanka.dth.entities.Center;

/**
 * Lists the local centers with their customer counts, filtered by the search box. Rows and
 * balances are opened by CenterAdapter.
 */
public class CenterFragment extends Fragment {

    private ArrayList<Center> centers = new ArrayList<>();
    private CenterAdapter adapter;
    private EditText etSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_center, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(getString(R.string.centers));

        etSearch = view.findViewById(R.id.etSearch);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);

        // The two-argument constructor: a tap on a row opens the center's customers.
        centers.clear();
        centers.addAll(Center.getCenters(getContext()));
        adapter = new CenterAdapter(getActivity(), centers);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                adapter.getFilter().filter(text);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }
}
