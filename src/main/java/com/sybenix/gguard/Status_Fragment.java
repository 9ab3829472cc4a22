/*
 * Fetches the signed-in customer's booking status from a web service and shows it as up to four
 * stage indicators plus one overall progress ring. onCreateView inflates the layout, prepares a
 * loading dialog, binds every view field and only then starts statusHttp, because onPostExecute
 * writes into those fields. doInBackground posts the stored customer id with the stored token and
 * hands the raw response text to onPostExecute on the UI thread. There it is parsed into
 * serviceStatusDataList, entry n fills stage n, and the overall ring shows 25 per stage received.
 */
package com.sybenix.gguard;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import at.grabner.circleprogress.CircleProgressView;

import com.bumptech.glide.Glide;
import com.sybenix.gguard.Data.ServiceStatusData;
import com.sybenix.gguard.Utilities.UserSharedPreferences;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Status_Fragment extends Fragment {

    /**
     * Root view returned by onCreateView and used to find all the child views below.
     */
    View statusFragment;
    SimpleArcDialog simpleArcDialog;

    /**
     * Refilled by each successful request, so the size checks below count only its stages.
     */
    List<ServiceStatusData> serviceStatusDataList = new ArrayList<>();

    /**
     * Overall progress ring; its value is 25 times the number of stages received.
     */
    CircleProgressView circleProgressView;
    /**
     * Entry n of serviceStatusDataList fills statusN, statusTextViewN and imageViewN, so a server
     * order change moves data between columns.
     */
    CircleProgressView status1,status2,status3,status4;
    TextView statusTextView1,statusTextView2,statusTextView3,statusTextView4;
    ImageView imageView1,imageView2,imageView3,imageView4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        statusFragment = inflater.inflate(R.layout.fragment_status_, container, false);

        ArcConfiguration arcConfiguration = new ArcConfiguration(getContext());
        arcConfiguration.setText("Loading...");

        simpleArcDialog = new SimpleArcDialog(getContext());
        simpleArcDialog.setConfiguration(arcConfiguration);
        // Not cancelable, so the back key cannot dismiss it; only onPostExecute does.
        simpleArcDialog.setCancelable(false);

        circleProgressView = statusFragment.findViewById(R.id.status_progressbar);
        status1 = statusFragment.findViewById(R.id.status_1);
        status2 = statusFragment.findViewById(R.id.status_2);
        status3 = statusFragment.findViewById(R.id.status_3);
        status4 = statusFragment.findViewById(R.id.status_4);
        statusTextView1 = statusFragment.findViewById(R.id.status_1_textview);
        statusTextView2 = statusFragment.findViewById(R.id.status_2_textview);
        statusTextView3 = statusFragment.findViewById(R.id.status_3_textview);
        statusTextView4 = statusFragment.findViewById(R.id.status_4_textview);
        imageView1 = statusFragment.findViewById(R.id.status_1_imageview);
        imageView2 = statusFragment.findViewById(R.id.status_2_imageview);
        imageView3 = statusFragment.findViewById(R.id.status_3_imageview);
        imageView4 = statusFragment.findViewById(R.id.status_4_imageview);

        // Runs once per view creation, so returning to this fragment fetches again and refills the
        // list.
        new statusHttp().execute();

        return statusFragment;
    }

    /**
     * Runs with no arguments; params is never read. Its result is either the response body or
     * null.
     */
    private class statusHttp extends AsyncTask<String,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Prints the raw body, or null, to standard output before any checks.
            System.out.println(s);

            // A fragment left while the request ran has no context to show anything in.
            if (!isAdded()) return;

            simpleArcDialog.dismiss();

            // doInBackground returns null when the request fails. The null then fails the
            // JSONObject parse and ends in the catch below.
            if(s == null){
                Toast.makeText(getContext(), "Connection timeout", Toast.LENGTH_SHORT).show();
            }
            try{
                // A body that is not JSON, or lacks "status" or "message", throws here and skips
                // all UI updates.
                JSONObject jsonObject = new JSONObject(s);

                boolean status = jsonObject.getBoolean("status");
                String message = jsonObject.getString("message");

                // With status false nothing on screen changes and the server message is not shown.
                if(status){

                    JSONObject data = jsonObject.getJSONObject("data");

                    JSONArray jsonArray = data.getJSONArray("serviceStatus");
                    // Cleared before refilling so repeated runs do not stack stages from earlier
                    // responses.
                    serviceStatusDataList.clear();

                    // Any entry missing one of the five keys throws, abandoning the whole update,
                    // including entries already added.
                    for(int x=0;x<jsonArray.length();x++){
                        ServiceStatusData serviceStatusData = new ServiceStatusData();

                        JSONObject object = jsonArray.getJSONObject(x);

                        serviceStatusData.setServiceStage(object.getString("serviceStage"));
                        serviceStatusData.setTitle(object.getString("title"));
                        serviceStatusData.setDescription(object.getString("description"));
                        serviceStatusData.setServiceId(object.getString("serviceId"));
                        // Image URL is uploads_base_address + "service/" + serviceId + "/" +
                        // image, so serviceId "12" and image "a.jpg" give the base followed by
                        // "service/12/a.jpg".
                        serviceStatusData.setImage(getResources().getString(R.string.uploads_base_address)+"service/"+serviceStatusData.getServiceId()+"/"+object.getString("image"));
                        serviceStatusDataList.add(serviceStatusData);

                    }

                    // The checks are cumulative, not exclusive: with 3 entries the first three
                    // blocks run and stage 4 keeps its layout look. Each stage circle gets its own
                    // stage number as value.
                    if(serviceStatusDataList.size() >= 1){
                        status1.setFillCircleColor(getResources().getColor(R.color.colorPrimary));
                        status1.setValue(1);
                        status1.setTextColor(getResources().getColor(R.color.textColorPrimary));

                        // Stages 1 and 2 show only the description, while stages 3 and 4 show
                        // title and description on two lines.
                        statusTextView1.setText(serviceStatusDataList.get(0).getDescription());

                        Glide.with(getContext()).load(serviceStatusDataList.get(0).getImage()).into(imageView1);
                    }
                    if(serviceStatusDataList.size() >= 2){
                        status2.setFillCircleColor(getResources().getColor(R.color.colorPrimary));
                        status2.setValue(2);
                        status2.setTextColor(getResources().getColor(R.color.textColorPrimary));

                        statusTextView2.setText(serviceStatusDataList.get(1).getDescription());

                        Glide.with(getContext()).load(serviceStatusDataList.get(1).getImage()).into(imageView2);
                    }
                    if(serviceStatusDataList.size() >= 3){
                        status3.setFillCircleColor(getResources().getColor(R.color.colorPrimary));
                        status3.setValue(3);
                        status3.setTextColor(getResources().getColor(R.color.textColorPrimary));

                        statusTextView3.setText(serviceStatusDataList.get(2).getTitle()+"\n"+serviceStatusDataList.get(2).getDescription());

                        Glide.with(getContext()).load(serviceStatusDataList.get(2).getImage()).into(imageView3);
                    }

                    if(serviceStatusDataList.size() >= 4){
                        status4.setFillCircleColor(getResources().getColor(R.color.colorPrimary));
                        status4.setValue(4);
                        status4.setTextColor(getResources().getColor(R.color.textColorPrimary));

                        statusTextView4.setText(serviceStatusDataList.get(3).getTitle()+"\n"+serviceStatusDataList.get(3).getDescription());

                        Glide.with(getContext()).load(serviceStatusDataList.get(3).getImage()).into(imageView4);
                    }

                    // Exactly 1 to 4 entries set the ring, e.g. 3 entries give 75. Zero entries or
                    // more than four leave the ring untouched, though stages 1 to 4 are still
                    // filled.
                    if(serviceStatusDataList.size() == 1){
                        circleProgressView.setText("25");
                        circleProgressView.setValue(25);
                        // Animates from 0 up to the target over 4000 ms, after setValue has
                        // already placed it there.
                        circleProgressView.setValueAnimated(0,25,4000);
                        circleProgressView.setSpinningBarLength(25);
                        circleProgressView.setShowTextWhileSpinning(true);
                        circleProgressView.setTextColor(getResources().getColor(R.color.colorPrimary));
                        circleProgressView.setUnitColor(getResources().getColor(R.color.colorPrimary));
                        circleProgressView.setUnitVisible(true);
                    }else if(serviceStatusDataList.size() == 2){
                        circleProgressView.setText("50");
                        circleProgressView.setValue(50);
                        circleProgressView.setValueAnimated(0,50,4000);
                        circleProgressView.setSpinningBarLength(50);
                        circleProgressView.setShowTextWhileSpinning(true);
                        circleProgressView.setTextColor(getResources().getColor(R.color.colorPrimary));
                        circleProgressView.setUnitColor(getResources().getColor(R.color.colorPrimary));
                        circleProgressView.setUnitVisible(true);
                    }else if(serviceStatusDataList.size() == 3){
                        circleProgressView.setText("75");
                        circleProgressView.setValue(75);
                        circleProgressView.setValueAnimated(0,75,4000);
                        circleProgressView.setSpinningBarLength(75);
                        circleProgressView.setShowTextWhileSpinning(true);
                        circleProgressView.setTextColor(getResources().getColor(R.color.colorPrimary));
                        circleProgressView.setUnitColor(getResources().getColor(R.color.colorPrimary));
                        circleProgressView.setUnitVisible(true);
                    }else if(serviceStatusDataList.size() == 4){
                        circleProgressView.setText("100");
                        circleProgressView.setValue(100);
                        circleProgressView.setValueAnimated(0,100,4000);
                        circleProgressView.setSpinningBarLength(100);
                        circleProgressView.setShowTextWhileSpinning(true);
                        circleProgressView.setTextColor(getResources().getColor(R.color.colorPrimary));
                        circleProgressView.setUnitColor(getResources().getColor(R.color.colorPrimary));
                        circleProgressView.setUnitVisible(true);
                    }

                    // Reached only when status is true, even if the list came back empty.
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        @Override
        protected String doInBackground(String... params) {

            // This runs off the UI thread. Any failure, whether network, missing preference, a
            // null body or a fragment already left, is printed and turned into a null result.
            final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient client = new OkHttpClient();
            RequestBody body = null;
            Request request = null;
            String responseString = null;
            try{
                // URL is the base address with the booking status path appended directly, with no
                // separator added here.
                String url = getResources().getString(R.string.base_address)+getResources().getString(R.string.bookingStatus_webservice);

                UserSharedPreferences sharedPreferences = UserSharedPreferences.getInstance(getContext());

                JSONObject jsonObject= new JSONObject();
                // Request body is a single-field object, {"customerId": <stored value>}.
                jsonObject.accumulate("customerId",sharedPreferences.getData("customerId"));

                body = RequestBody.create(JSON,jsonObject.toString());
                // Token from preferences goes in as a bearer Authorization header; the request is
                // a POST of the JSON body.
                request = new Request.Builder().url(url).header("Authorization", "Bearer "+sharedPreferences.getData("gguardToken")).post(body).build();

                // Synchronous call, which is why it lives in doInBackground. OkHttp returns
                // non-2xx responses without throwing, so an error page body still reaches
                // onPostExecute.
                Response response = client.newCall(request).execute();
                // Reads the whole body into one string.
                responseString = response.body().string();

            }catch (Exception e){
                e.printStackTrace();
            }

            // Still null when any step above threw.
            return responseString;
        }
    }
}
