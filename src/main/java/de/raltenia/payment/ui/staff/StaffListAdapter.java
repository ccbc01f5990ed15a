/*
 * Binds a list of staff accounts to list rows and supplies letter sections for fast scrolling. The
 * constructor builds the section index once from the list it is given. Each distinct upper-cased
 * first letter of a trimmed formatted name becomes a section, mapped to the first row that has it.
 * getView reuses recycled rows through a ViewHolder kept in the row's tag, and fills in name,
 * email, id, status icons, name colour and picture for each account.
 */
package de.raltenia.payment.ui.staff;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.squareup.picasso.Picasso;

import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.AccountImage;
import de.raltenia.payment.ui.util.CircleLetterBitmap;
import de.raltenia.payment.ui.util.CircleTransform;
import de.talnetec.androidphone.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class StaffListAdapter extends ArrayAdapter<AccountData> implements SectionIndexer {

    /**
     * These are the section labels handed to the fast scroller; getPositionForSection indexes into
     * this array.
     */
    private String[] mSections;
    /**
     * Maps each section label to the position of the first account whose name starts with it.
     */
    private Map<String, Integer > mMapIndex;
    private final LayoutInflater mInflater;
    /**
     * The application context is used for every Picasso call and for the initials bitmap's
     * resources.
     */
    private final Context mContext;

    public StaffListAdapter(final Context context, final List<AccountData> staff) {
        super(context, R.layout.staff_list_item, staff);
        mInflater = LayoutInflater.from(context);
        mContext = context.getApplicationContext();
        // This runs after super, so getCount and getItem already see the staff list; the index
        // reflects only the list passed in here.
        setupIndex();
    }

    @Override
    public int getPositionForSection(final int position) {
        // First gets the label at the given section index, then that label's first row; the index
        // must lie within mSections.
        return mMapIndex.get(mSections[position]);
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return mSections;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        final ViewHolder holder;
        View rowView = convertView;

        // A null convertView means there is no row to recycle, so a new row is inflated and its
        // child views are cached in a ViewHolder tag. Recycled rows reuse that holder and skip the
        // lookups.
        if (rowView == null) {

            rowView = mInflater.inflate(R.layout.staff_list_item, null);

            holder = new ViewHolder();
            holder.mName = ((TextView) rowView.findViewById(R.id.key_account_name));
            holder.mId = ((TextView) rowView.findViewById(R.id.account_id));
            holder.mEmail = ((TextView) rowView.findViewById(R.id.account_email));
            holder.mAccountImage = ((ImageView) rowView.findViewById(R.id.account_image));
            holder.mPendingImage = ((ImageView) rowView.findViewById(R.id.account_pending));
            holder.mEnabledImage = ((ImageView) rowView.findViewById(R.id.enabled_img));
            holder.mRefundableImage = ((ImageView) rowView.findViewById(R.id.refundable_img));
            rowView.setTag(holder);

        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // Find the correct staff member
        final AccountData account = getItem(position);

        // Set the account name
        holder.mName.setText(account.formattedName());

        // Set the email address
        holder.mEmail.setText(account.email());

        // Set the id or external id
        holder.mId.setText(TextUtils.isEmpty(account.externalId()) ? account.id() : account.externalId());

        // Check the pending flag
        holder.mPendingImage.setVisibility(AccountData.RegisteringState.PENDING == account.registeringState()
                ? View.VISIBLE : View.GONE);

        // Check if the account is enabled
        holder.mEnabledImage.setImageResource(account.isBlockedByMaster() ? R.drawable.icn_active_disabled
                : R.drawable.icn_active_enabled);

        // Check if the account has refundable status
        holder.mRefundableImage.setImageResource(account.canRefund() ? R.drawable.icn_refund_enabled
                : R.drawable.icn_refund_disabled);

        // Set the account text color
        int color = getContext().getResources().getColor(R.color.talnetec_dark_blue);
        // The name turns grey when the account is blocked or its registration has not succeeded;
        // for example, an unblocked PENDING account still shows in grey.
        if (account.isBlockedByMaster() || AccountData.RegisteringState.SUCCESSFUL != account.registeringState()) {
            color = getContext().getResources().getColor(R.color.talnetec_light_grey);
        }
        holder.mName.setTextColor(color);

        final Optional<AccountImage> imageUrl = account.accountImage();
        if (imageUrl.isPresent()) {
            Picasso.with(mContext).load(imageUrl.get().thumbnailUrl())
                    .transform(new CircleTransform())
                    .placeholder(R.drawable.default_picture)
                    .into(holder.mAccountImage);
        } else {
            // Cancels any Picasso load still pending on this recycled ImageView. Otherwise a URL
            // requested for an earlier account could finish later and replace the bitmap set
            // below.
            Picasso.with(mContext).cancelRequest(holder.mAccountImage);
            // Accounts without a picture get their initials drawn on a circle, and an empty
            // formatted name falls back to the default picture.
            if (account.formattedName().length() > 0) {
                final CircleLetterBitmap initialsCreator = new CircleLetterBitmap(mContext.getResources());
                final Bitmap bmp = initialsCreator.build(account.formattedName());
                holder.mAccountImage.setImageBitmap(bmp);
            } else {
                Picasso.with(mContext).load(R.drawable.default_picture)
                        .transform(new CircleTransform())
                        .into(holder.mAccountImage);
            }
        }
        return rowView;
    }

    private void setupIndex() {

        mMapIndex = new LinkedHashMap<>();

        // An existing key is not put again, so each letter keeps its first insertion position and
        // maps to its first row. Example: Anna, Ben, alex gives sections [A, B], with A
        // at 0 and B at 1.
        for (int i = 0; i < getCount(); i++) {
            final AccountData item = getItem(i);
            final String name = item.formattedName();
            String ch = "";
            // Trimming keeps leading spaces from deciding the section; a blank name yields the
            // empty label, which becomes a section of its own.
            final String temp = name.trim();
            if (temp.length() != 0) {
                // Locale.US keeps the upper-casing independent of the device language.
                ch = temp.substring(0, 1).toUpperCase(Locale.US);
            }
            // HashMap will prevent duplicates
            if (!mMapIndex.containsKey(ch)) {
                mMapIndex.put(ch, i);
            }
        }

        // arraylists are easier to work with. Set to be unique
        final Set<String> sectionLetters = mMapIndex.keySet();
        // The keys come out in insertion order because mMapIndex is a LinkedHashMap, so mSections
        // follows first appearance in the list rather than alphabetical order.
        final List<String> sectionList = new ArrayList<>(sectionLetters);
        mSections = new String[sectionList.size()];
        sectionList.toArray(mSections);
    }

    /** A class to handle the view */
    private class ViewHolder {
        TextView mId;
        TextView mName;
        TextView mEmail;
        ImageView mAccountImage;
        ImageView mEnabledImage;
        ImageView mRefundableImage;
        ImageView mPendingImage;
    }
}
