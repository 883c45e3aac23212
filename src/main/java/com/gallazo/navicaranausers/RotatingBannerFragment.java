/*
 * Shows one image of a rotating pager and opens a follow-up screen when it is tapped. newInstance
 * stores a section number and a source-screen code in the arguments bundle, and onCreateView reads
 * both back. The code picks the image source: 0 reads the banner JSON in RawData, 1 reads the
 * new-car image list, and 2 splits the selected used car's image field. The click listener
 * branches on the same code. Any other code loads no image and ignores taps.
 */
package com.gallazo.navicaranausers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallazo.connection.WebConnections;
import com.gallazo.data.RawData;
import com.gallazo.data.SellingCarsListDataModel;
import com.gallazo.navicarnausers.R;
import com.squareup.picasso.Picasso;

import java.net.URLEncoder;

import org.json.JSONException;

public class RotatingBannerFragment extends Fragment {
    /**
     * Keys for the two ints that newInstance writes into the arguments bundle and that
     * onCreateView and the click listener read back.
     */
    private static final String ARG_SECTION_NUMBER = "section_number", ARG_FROM_SCREEN = "from_screen";
    View rootView;
    Context context;
    /**
     * Filled only in the used-car branch (code 2), with the comma-split image names of the shared
     * selling-car model.
     */
    String values[];
    SellingCarsListDataModel sellingCarsListDataModel;

    public RotatingBannerFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    /**
     * Use this instead of the empty constructor, because onCreateView calls getArguments().getInt
     * and needs both keys to be set.
     */
    public static RotatingBannerFragment newInstance(int sectionNumber, int fromScreen) {
        RotatingBannerFragment fragment = new RotatingBannerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putInt(ARG_FROM_SCREEN, fromScreen);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rotating_banner, container, false);
        context = getContext();
        // The same index picks the image and becomes the currentItem extra on tap, so the screen
        // that opens starts at the image that was shown.
        final int position = getArguments().getInt(ARG_SECTION_NUMBER);
        ImageView imgvRotatingBanner = (ImageView) rootView.findViewById(R.id.imgv_rotating_banner);
        sellingCarsListDataModel = RawData.getSellingCarsListDataModel();

        // If any lookup or encoding step throws, such as an index past the end of a list, the
        // stack trace is printed. The ImageView then gets no load, but the click listener below is
        // still attached.
        try {
            String urlImage;
            //Banner images
            if (getArguments().getInt(ARG_FROM_SCREEN) == 0) {
                urlImage = WebConnections.BannerImages + RawData.getJsnBanners().getJSONObject(position).getString("imageName");
                Picasso.with(context).load(urlImage).placeholder(R.drawable.ic_car_logo_87).into(imgvRotatingBanner);
            }
            //From New Car Details Screen
            else if (getArguments().getInt(ARG_FROM_SCREEN) == 1) {
                // The name is URL-encoded and each "+" becomes "%20", so spaces end up
                // percent-encoded. For example, "front view.jpg" encodes to "front+view.jpg" and
                // then becomes "front%20view.jpg".
                urlImage = WebConnections.new_car_images_link + URLEncoder.encode(RawData.getNewCarImageList().get(position).getImageName(), "UTF-8").replace("+", "%20");
                Picasso.with(context).load(urlImage).placeholder(R.drawable.ic_car_logo_87).into(imgvRotatingBanner);
            }
            //From Used Car Details Screen
            else if (getArguments().getInt(ARG_FROM_SCREEN) == 2) {
                // The image field is a comma-separated list of names indexed by position. For
                // example, "a.jpg,b.jpg" at position 1 gives "b.jpg".
                values = sellingCarsListDataModel.getSellCarImage().split(",");
                urlImage = WebConnections.api_get_used_car_image + values[position];
                Picasso.with(context).load(urlImage).placeholder(R.drawable.ic_car_logo_87).into(imgvRotatingBanner);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener reads the source-screen code again at tap time and mirrors the image
        // branches: 0 opens a link screen only when adLink is set, while 1 and 2 open the gallery.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context captured in onCreateView is the host from getContext(). It is cast
                // so the listener can call startActivity and overridePendingTransition on it.
                final Activity activity = (Activity) context;
                if (getArguments().getInt(ARG_FROM_SCREEN) == 0) {
                    boolean noAdLink = false;
                    try {
                        // noAdLink is true when adLink is blank, so the tap navigates only when a
                        // link text exists.
                        noAdLink = RawData.getJsnBanners().getJSONObject(position).getString("adLink").trim().equalsIgnoreCase("");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (!noAdLink) {

                        // PrivacyPolicyActivity gets toActivity=2 and the banner index, so the
                        // same banner entry can be found there again.
                        Intent intent = new Intent(context, PrivacyPolicyActivity.class);
                        intent.putExtra("toActivity", 2);
                        intent.putExtra("currentItem", position);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
                    }
                } else if (getArguments().getInt(ARG_FROM_SCREEN) == 1) {
                    // The gallery gets a FromActivity constant that names the new-car detail
                    // screen, plus the index to start from.
                    Intent intent = new Intent(context, GalleryImageActivity.class);
                    intent.putExtra("FromActivity", NewCarDetailActivity.FromNewCarDetails);
                    intent.putExtra("currentItem", position);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
                } else if (getArguments().getInt(ARG_FROM_SCREEN) == 2) {
                    Intent intent = new Intent(context, GalleryImageActivity.class);
                    intent.putExtra("FromActivity", UsedCarDetailsNewActivity.FromUsedCarDetails);
                    intent.putExtra("currentItem", position);

                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.animation_right, R.anim.animation_left);

                }
            }
        });
        return rootView;
    }
}
