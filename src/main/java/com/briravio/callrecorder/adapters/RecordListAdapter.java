/*
 * Feeds a list of call records into a RecyclerView, one row per record in list order.
 * onCreateViewHolder inflates the row layout, and MyViewHolder looks up its views once.
 * onBindViewHolder then fills those views from the record at that position: the name or number, a
 * rounded contact photo, the formatted date, the duration, a relative age and four status icons.
 * The list is held by reference, so remove() also changes the caller's list. getTimeAgo turns a
 * timestamp into text relative to the moment the row is bound.
 */
package com.briravio.callrecorder.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briravio.callrecorder.R;
import com.briravio.callrecorder.database.CallRecord;
import com.briravio.callrecorder.utils.Constants;
import com.briravio.callrecorder.utils.ContactDetails;
import com.briravio.callrecorder.utils.ImageConverter;
import com.briravio.callrecorder.utils.MediaUtilities;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class RecordListAdapter extends RecyclerView.Adapter<RecordListAdapter.MyViewHolder> {

    private static final String TAG="RecordListAdapter";
    /**
     * This is the same list object the constructor received and is never copied, so changes made
     * to it elsewhere appear only after a notify call.
     */
    private List<CallRecord> mItemsList;
    private Context mContext;

    /**
     * Removes the row at position from the shared list, then notifies the RecyclerView so only
     * that row is animated out. A position outside 0..size-1 throws from List.remove before any
     * notify happens.
     */
    public void remove(int position) {
        mItemsList.remove(position);
        notifyItemRemoved(position);
    }

    public RecordListAdapter(List<CallRecord> items, Context context) {
        mItemsList = items;
        mContext = context;
    }

    /**
     * Caches the row's views so that binding a recycled row does not search the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvNumber, tvDuration, tvDateTime, tvTimeAgo;
        public ImageView imvPersonImage, imvCallType, imvUpload, imvBackup, imvFavourite;

        public MyViewHolder(View view) {
            super(view);

            tvNumber = (TextView) view.findViewById(R.id.tvName);
            tvDuration = (TextView) view.findViewById(R.id.tvDuration);
            tvDateTime = (TextView) view.findViewById(R.id.tvDateTime);
            tvTimeAgo = (TextView) view.findViewById(R.id.tvTimeAgo);
            imvPersonImage = (ImageView) view.findViewById(R.id.imvPersonImage);
            imvCallType = (ImageView) view.findViewById(R.id.imvCallType);
            imvUpload = (ImageView) view.findViewById(R.id.imvUpload);
            // The backup icon lives under the id imageView3 in the row layout.
            imvBackup = (ImageView) view.findViewById(R.id.imageView3);
            imvFavourite = (ImageView) view.findViewById(R.id.imvFavourite);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself. The parent is still
        // passed so that the layout params from the row XML are applied.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_record_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        CallRecord objCallRecord = mItemsList.get(position);
        String name = objCallRecord.getContactName();
        String phoneNumber = objCallRecord.getNumber();
        // A null contact name falls back to the raw number. An empty name is still shown as empty
        // text.
        if(name!=null) {
            holder.tvNumber.setText(name);
        }else{
            holder.tvNumber.setText(phoneNumber);
        }
        try{
            ContactDetails objContactDetails = new ContactDetails();
            // A null stream means there is no photo for this number, and the default avatar is
            // shown instead.
            InputStream inputStream = objContactDetails.getContactPhoto(mContext, phoneNumber);
            if(inputStream!=null) { // If contact image is available
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // BitmapFactory treats a sample size of 0 like 1, so the photo is decoded at full
                // size.
                options.inSampleSize = 0;
                Bitmap bmp = BitmapFactory.decodeStream(bufferedInputStream , new Rect(10, 0, 520, 250), options);
                if(bmp != null) {
                    bmp = ImageConverter.getRoundedCornerBitmap(bmp, 1000); // Makes image circular
                    holder.imvPersonImage.setImageBitmap(bmp);
                }else{
                    // If the image could not be decoded, set default image of person.
                    holder.imvPersonImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_default_person_image));
                }
                // Closing the buffered wrapper also closes the contact photo stream beneath it.
                bufferedInputStream.close();
            }else{
                // If there is no contact photo, set default image of person.
                holder.imvPersonImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_default_person_image));
            }
        } catch (IOException e) {
            // An IOException is only logged. Binding continues below with the date, duration and
            // icons.
            Log.e("ReminderAdapter", "Error while setting image in list " + e.getMessage());
        }
        long dateTime = objCallRecord.getDateTime();
        // The doubled quote is a literal apostrophe before the two-digit year. Locale.US keeps
        // month names and AM/PM in English whatever the device language.
        holder.tvDateTime.setText(new SimpleDateFormat("MMM d, ''yy h:mm a", Locale.US).format(new Date(dateTime)));

        MediaUtilities objMediaUtilities = new MediaUtilities();
        holder.tvDuration.setText(objMediaUtilities.milliSecondsToTimer(objCallRecord.getDuration()));
        // The age is computed at bind time, so the text stays the same until the row is bound
        // again.
        holder.tvTimeAgo.setText(getTimeAgo(objCallRecord.getDateTime()));

        // Upload status
        int isUploaded = objCallRecord.getIsUploaded();
        // Any non-zero value counts as uploaded. The archive and favourite flags below follow the
        // same 0/non-zero rule.
        if(isUploaded==Constants.NOT_UPLOAD){
            holder.imvUpload.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_cloud_not_uploaded));
        }else{
            holder.imvUpload.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_cloud_uploaded));
        }

        // Archive status
        int isBackup = objCallRecord.getIsArchive();
        if(isBackup==Constants.NOT_ARCHIVE){
            holder.imvBackup.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_sd_storage));
        }else{
            holder.imvBackup.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_sd_storage_moved));
        }

        // Favourite status
        int isFavourite = objCallRecord.getIsFavourite();
        if(isFavourite==Constants.NOT_FAVOURITE){
            holder.imvFavourite.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_not_favourite));
        }else{
            holder.imvFavourite.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_favourite));
        }

        // Set call type
        String callType = objCallRecord.getCallType();
        // Any call type other than Incoming, ignoring case, gets the outgoing icon.
        if(callType.equalsIgnoreCase("Incoming")){
            holder.imvCallType.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_incoming_call));
        }else{
            holder.imvCallType.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_outgoing_call));
        }

    }


    @Override
    public int getItemCount() {
        return mItemsList.size();
    }

    /**
     * Takes the difference between now and the given epoch milliseconds and reports only the
     * largest unit that is non-zero, truncating the rest. Hours and minutes are taken modulo 24
     * and 60 so each holds only its own part. For 90 minutes, diffDays is 0, diffHours is 1 and
     * diffMinutes is 30, so the result is "1 hour ago". For 2 days and 5 hours the result is "2
     * days ago".
     */
    private String getTimeAgo(long date1){
        long time = new Date().getTime();

        Date now = new Date(time);
        Date past = new Date(date1);

        long diff = now.getTime() - past.getTime();
        long diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        long diffHours =  TimeUnit.MILLISECONDS.toHours(diff) % 24;
        long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diff) % 60;
        long diffSeconds = TimeUnit.MILLISECONDS.toSeconds(diff) % 60;
        long diffMilliSeconds = diff % 1000;

        if (diffDays > 0) {
            if(diffDays==1)
                return "1 day ago";
            return diffDays + " days ago";
        }else if (diffHours > 0) {
            if(diffHours==1)
                return "1 hour ago";
            return diffHours + " hours ago";
        }else if (diffMinutes > 0) {
            if(diffMinutes==1)
                return "1 minute ago";
            return diffMinutes + " minutes ago";
        }else{
            // Reached when less than a minute has passed. It is also reached for a timestamp in
            // the future, where every difference is negative.
            return "Moment ago";
        }
    }

    /**
     * Formats milliseconds as zero-padded hours:minutes:seconds by subtracting whole hours from
     * the minutes and whole minutes from the seconds. For example, 3,725,000 ms gives 01:02:05.
     * Hours do not wrap at 24, so 25 hours shows as 25:00:00.
     */
    private String getCustomDuration(long date1){
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(date1),
                TimeUnit.MILLISECONDS.toMinutes(date1) - TimeUnit.HOURS.toMinutes(
                        TimeUnit.MILLISECONDS.toHours(date1)),
                TimeUnit.MILLISECONDS.toSeconds(date1) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(date1))
        );
    }
}
