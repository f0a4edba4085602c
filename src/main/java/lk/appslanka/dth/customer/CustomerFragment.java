package lk.appslanka.dth.customer;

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

import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.List;

import lk.appslanka.dth.R;
import lk.appslanka.dth.entities.Center;
import lk.appslanka.dth.entities.Customer;

/**
 * Lists the local customers, all of them or those of the "center" argument, filtered by the
 * search box.
 */
public class CustomerFragment extends Fragment {

    private List<Customer> customers = new ArrayList<>();
    private CustomerAdapter adapter;
    private EditText etSearch;
    private Center center;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_customer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        center = (Center) getArguments().getSerializable("center");
        getActivity().setTitle(center != null ? center.getName() : getString(R.string.customer));

        etSearch = view.findViewById(R.id.etSearch);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        adapter = new CustomerAdapter(getActivity(), customers);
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

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every return, so edits made from the detail screen show up. The filter
        // then runs again over the new rows.
        customers.clear();
        customers.addAll(center != null
                ? SugarRecord.find(Customer.class, "center_id = ?", center.getCenterId())
                : SugarRecord.listAll(Customer.class));
        adapter.notifyDataSetChanged();
        adapter.getFilter().filter(etSearch.getText());
    }
}
