/*
 * Builds a user-centre list screen. onCreateView inflates the subclass's layout and gives its
 * RecyclerView an adapter over the rows field. Each onResume replaces those rows with a fresh
 * getItemList result and redraws them. A row's click passes its code to onItemListClicked, which
 * opens the built-in pages for the codes it knows and leaves any other code to subclasses that
 * override it. The rows start empty, so the list shows nothing until the first onResume.
 */
package vip.qfq.component.user;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

import vip.qfq.component.R;
import vip.qfq.component.manager.QfqComponentManager;
import vip.qfq.component.util.QfqActivityUtil;
import vip.qfq.component.util.QfqWebUtil;

/**
 * A list of user-centre rows (getItemList) in the subclass's content layout, which holds a RecyclerView
 * "recyclerView"; a tap on a row goes to onItemListClicked with the row's code.
 */
public abstract class BaseUserCenterFragment extends Fragment {

    /**
     * Replaced, not filled in place, on each onResume; the adapter reads this field at bind time,
     * so it sees whichever list was assigned last.
     */
    private ArrayList<UserCenterSettingModel> items = new ArrayList<>();
    /**
     * Created in onCreateView, which the fragment lifecycle runs before onResume notifies it.
     */
    private RecyclerView.Adapter<BaseViewHolder> adapter;

    public abstract int getContentLayoutId();

    public abstract ArrayList<UserCenterSettingModel> getItemList();

    /**
     * Called each time the list is shown again.
     */
    public void onListShown() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(getContentLayoutId(), container, false);
        RecyclerView recyclerView = root.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new RecyclerView.Adapter<BaseViewHolder>() {
            @NonNull
            @Override
            public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.netflow_layout_usercenter_setting_item, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
                UserCenterSettingModel model = items.get(position);
                TextView titleTv = holder.getView(R.id.infoTv);
                titleTv.setText(model.name);
                // setCompoundDrawables draws a drawable only within its bounds, so they are set to
                // the drawable's minimum size first; without this the icon would not appear.
                Drawable icon = ContextCompat.getDrawable(titleTv.getContext(), model.resId);
                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                titleTv.setCompoundDrawables(icon, null, null, null);
                // Arrow and end text exclude each other: more "" shows the arrow and a blank text,
                // more "1.0" hides the arrow and shows "1.0".
                holder.getView(R.id.moreIv).setVisibility(TextUtils.isEmpty(model.more) ? View.VISIBLE : View.GONE);
                holder.setText(R.id.moreTv, TextUtils.isEmpty(model.more) ? "" : model.more);
                // The lambda captures this row's model, so a click reports the code bound to the
                // view at that time; each rebind replaces the listener.
                holder.itemView.setOnClickListener(v -> onItemListClicked(model.code));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
        recyclerView.setAdapter(adapter);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // rows may change with the mode and with rows other screens append
        items = getItemList();
        adapter.notifyDataSetChanged();
        onListShown();
    }

    /**
     * The rows' own pages; a code not handled here is the subclass's.
     */
    protected void onItemListClicked(String code) {
        // A detached fragment has no activity to open pages from, so the click is dropped.
        if (getActivity() == null) {
            return;
        }
        // A code not listed here does nothing at this level.
        switch (code) {
            case "person":
                QfqWebUtil.toMember(getActivity());
                break;
            case "withdraw":
                QfqWebUtil.toWithdrawDetail(getActivity());
                break;
            case "agreement":
                QfqWebUtil.toProtocol(getActivity());
                break;
            case "privacy":
                QfqWebUtil.toPrivacy(getActivity());
                break;
            case "feedback":
                QfqWebUtil.toFeedbackList(getActivity());
                break;
            case "version":
                QfqComponentManager.getQfqAllGroupApiManager().checkAppUpdate(getActivity(), true);
                break;
            case "setting":
                openScreen("vip.qufenqian.crayfish.function.usercenter.MyUserCenterActivity");
                break;
            case "about":
                openScreen("vip.qufenqian.crayfish.function.usercenter.NetflowUsercenterActivity");
                break;
        }
    }

    /**
     * Builds an explicit intent by class name inside the app's own package; the context is the
     * Activity, so QfqActivityUtil adds no new-task flag.
     */
    protected void openScreen(String className) {
        QfqActivityUtil.startActivity(getActivity(), new Intent().setClassName(getActivity().getPackageName(), className));
    }
}
