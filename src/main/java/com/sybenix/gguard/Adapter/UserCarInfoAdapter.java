/*
 * Lists UserCarDetail records in a ListView. Each row shows brand and model, the plate, and the
 * date the car was added, and has an edit control. The list is handed to ArrayAdapter, which
 * supplies the item count. Pressing the edit control opens Vehicle_Detail_Activity with that car
 * as the "carDetail" extra.
 */
package com.sybenix.gguard.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybenix.gguard.Data.UserCarDetail;
import com.sybenix.gguard.R;
import com.sybenix.gguard.Vehicle_Detail_Activity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UserCarInfoAdapter extends ArrayAdapter<UserCarDetail> {

    private Context context;
    private int resource;
    private List<UserCarDetail> userCarDetailList;

    public UserCarInfoAdapter( Context context, int resource, List<UserCarDetail> userCarDetailList) {
        super(context, resource, userCarDetailList);
        this. context = context;
        this.resource = resource;
        this.userCarDetailList = userCarDetailList;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflator = LayoutInflater.from(context);
        // Each call inflates its own row, so the views and the edit listener set below always
        // belong to this position.
        View view = inflator.inflate(resource, parent, false);

        // Declared final so that the click listener below can capture this row's car.
        final UserCarDetail userCarDetail = userCarDetailList.get(position);
        TextView carModel = view.findViewById(R.id.cardview_car_model);
        TextView carPlate = view.findViewById(R.id.carview_car_plate);
        TextView addedDate = view.findViewById(R.id.cardview_car_date);

        RelativeLayout editButton = view.findViewById(R.id.cardview_edit_car_layout);

        carModel.setText(userCarDetail.getCarBrand() + " " + userCarDetail.getCarModel());
        carPlate.setText(userCarDetail.getCarPlate());

        // addedDate holds seconds since the epoch as a string and is multiplied by 1000 for Date,
        // so "1500000000" becomes 1500000000000 ms. The date is shown in the device time zone as
        // an English weekday followed by day-month-year. Non-numeric text throws
        // NumberFormatException.
        long dateLong = Long.parseLong(userCarDetail.getAddedDate());
        Date date = new Date(dateLong * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd-MM-yyyy", Locale.ENGLISH);
        String datetime = sdf.format(date);

        addedDate.setText(datetime);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent vehicleIntent = new Intent(context, Vehicle_Detail_Activity.class);
                vehicleIntent.putExtra("carDetail", userCarDetail);
                context.startActivity(vehicleIntent);
            }
        });
        return view;
    }
}
