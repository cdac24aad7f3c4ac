/*
 * Shows a vertical list of one hundred empty cards on a page of the material view pager. The
 * layout is inflated in onCreateView; onViewCreated then finds the list in it, gives it a linear
 * layout manager and a CardAdapter wrapped in the pager library's material adapter, and registers
 * the list with the pager helper so its scrolling drives the shared header.
 */
package apli.tv.yabadoo.mobile.home.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.mobile.home.adapters.CardAdapter;

import com.github.florent37.materialviewpager.MaterialViewPagerHelper;
import com.github.florent37.materialviewpager.adapter.RecyclerViewMaterialAdapter;

import java.util.ArrayList;
import java.util.List;

public class PlaceholderFragment extends Fragment {
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        List<Object> animals = new ArrayList<Object>();
        // Fills the list with one hundred plain objects that carry no fields of their own.
        for (int i=0 ; i<100 ; ++i) animals.add(new Object());

        // The card adapter is wrapped in the library's RecyclerViewMaterialAdapter before being
        // set, and the list is registered with the pager helper on the next line only after that.
        adapter = new RecyclerViewMaterialAdapter(new CardAdapter(animals));
        recyclerView.setAdapter(adapter);
        MaterialViewPagerHelper.registerRecyclerView(getActivity(), recyclerView, null);
    }

    public static PlaceholderFragment newInstance(){
        return new PlaceholderFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching, as the fragment manager adds the view itself; onViewCreated
        // then looks up the list inside this view.
        return inflater.inflate(R.layout.fragment_recyclerview, container, false);
    }
}
