/*
 * Displays a swim leaderboard in three ranges: personal bests, Facebook friends and world. Each
 * range has its own panel, list adapter, cached server result and SwimCategoryParam filter of
 * distance, stroke and sex. onCreateView wires the adapters and radio-group listeners and fetches
 * the Personal data; choosing a range sets rangType and either fetches that range once through
 * ProfileManager or re-filters what is cached. reloadListLayout is the common sink: it filters the
 * active range's cached UserSwimDataBestStaticsDataSource by that range's parameters and hands the
 * rows to the adapter. After World or Facebook data arrives, avatars are fetched in the background
 * into two maps that the row views read, and the list is reloaded when they finish. A bus message
 * with what -22 drops every cache and fetches again.
 */
package com.lanralio.freebee.fragments;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanralio.freebee.App;
import com.lanralio.freebee.Common;
import com.lanralio.freebee.R;
import com.lanralio.freebee.common.Enums;
import com.lanralio.freebee.core.ui.MainApplicationBase;
import com.lanralio.freebee.core.util.LogUtil;
import com.lanralio.freebee.fragments.base.BaseFragment;
import com.lanralio.freebee.kii.model.KiiResult;
import com.lanralio.freebee.kii.model.UserPhoto;
import com.lanralio.freebee.kii.model.UserSwimDataBest;
import com.lanralio.freebee.kii.model.UserSwimDataBestStatics;
import com.lanralio.freebee.kii.model.UserSwimDataBestStaticsDataSource;
import com.lanralio.freebee.user.KiiErrorType;
import com.lanralio.freebee.user.KiiTaskHandler;
import com.lanralio.freebee.user.ProfileAsyncTask;
import com.lanralio.freebee.user.ProfileAsyncTaskHandler;
import com.lanralio.freebee.user.ProfileManager;
import com.lanralio.freebee.util.FormatHelper;
import com.lanralio.freebee.util.PhotoHelper;
import com.lanralio.freebee.util.SwimDistanceDataSource;
import com.lanralio.freebee.views.DataSourcePickerHorView;
import com.lanralio.freebee.views.RoundImageView;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.belmetor.getTogether.utility.DateHelper;
import com.belmetor.getTogether.utility.NumberHelper;
import com.belmetor.getTogether.utility.StringHelper;
import com.brivelor.cloud.storage.KiiObject;
import com.brivelor.cloud.storage.exception.app.NotFoundException;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Each range's state lives in a parallel set of fields (list view, panel, stroke group, adapter,
 * cached result, filtered list, parameters), and rangType selects which set the shared methods act
 * on.
 */
public class SwimLeadershipFragment extends BaseFragment implements IFragmentInfoProvider {
    @InjectView(R.id.listViewPersonal)
    ListView listViewPersonal;
    @InjectView(R.id.listViewFacebook)
    ListView listViewFacebook;
    @InjectView(R.id.view_distance_picker_facebook)
    DataSourcePickerHorView distancePickerViewFacebook;
    @InjectView(R.id.listViewWorld)
    ListView listViewWorld;
    @InjectView(R.id.view_distance_picker_world)
    DataSourcePickerHorView distancePickerViewWorld;
    @InjectView(R.id.radio_leadership_range)
    RadioGroup rdoLeadershipRange;
    @InjectView(R.id.radio_leadership_swim_type)
    RadioGroup rdoSwimTypePersonal;
    @InjectView(R.id.radio_leadership_swim_type_facebook)
    RadioGroup rdoSwimTypeFacebook;
    @InjectView(R.id.radio_leadership_swim_type_world)
    RadioGroup rdoSwimTypeWorld;
    @InjectView(R.id.panel_personal)
    ViewGroup panelPersonal;
    @InjectView(R.id.panel_facebook)
    ViewGroup panelFacebook;
    @InjectView(R.id.panel_world)
    ViewGroup panelWorld;

    private FragmentManager mFragmentManager = null;

    /**
     * Holds the dialog from the last showLoading call; hideLoading dismisses it and resets the
     * field to null.
     */
    private ProgressDialog progressDialog;
    private static final String TAG = SwimLeadershipFragment.class.getName();

    /**
     * Adapters for the World and Facebook lists; each keeps its own list reference, which
     * setDataSource replaces.
     */
    BestRecordListAdapter listAdapterWorld;
    BestRecordListAdapter listAdapterFacebook;
    /**
     * Unlike the other two, this adapter holds no list and reads userBestDataSourcePersonal on
     * every call, so reassigning that field is what changes its rows.
     */
    PersonalBestRecordListAdapter listAdapterPersonal;
    /**
     * Rows currently shown for each range, produced by reloadListLayout from the cached results
     * below.
     */
    private List<UserSwimDataBest> userBestDataSourceWorld;
    private List<UserSwimDataBest> userBestDataSourceFacebook;
    private List<UserSwimDataBest> userBestDataSourcePersonal;
    /**
     * Full server results per range. Null means not loaded yet, or dropped by onEvent. Selecting a
     * range whose result is null triggers refreshDataSourceFromServer; otherwise the range is only
     * re-filtered.
     */
    UserSwimDataBestStaticsDataSource swimBestDataSourceFacebook;
    UserSwimDataBestStaticsDataSource swimBestDataSourceWorld;
    UserSwimDataBestStaticsDataSource swimBestDataSourcePersonal;
    /**
     * Maps each email to a local photo file name. A null value marks an avatar that downloadPhoto
     * still has to request. An empty string means there is no photo or a download was already
     * attempted. Any other value is the file name that setUserPhoto loads.
     */
    private Map<String, String> userPhotoName;
    /**
     * Maps each Facebook id to a picture URL, filled by downloadPhotoForFacebook; a null or empty
     * value makes setFacebookUserPhoto show the default avatar.
     */
    private Map<String, String> facebookUserPhotoLinks;
    /**
     * The active range. It picks the branch taken in setSwimDistanceAdapter, reloadListLayout and
     * refreshDataSourceFromServer, and which photo map BestRecordListAdapter consults.
     */
    private Enums.SwimLeadershipRangeType rangType;

    /**
     * Filters per range. The Personal one uses only its stroke; the World and Facebook distances
     * are overwritten from their pickers whenever setSwimDistanceAdapter runs for that range.
     */
    SwimCategoryParam swimParameterWorld;
    SwimCategoryParam swimParameterFacebook;
    SwimCategoryParam swimParameterPersonal;
    /**
     * Returned by onAttachGetInfo; the constructor stores the menu title string resource under key
     * -1.
     */
    private final HashMap<Integer, Object> mInfo = new HashMap<>();

    public SwimLeadershipFragment() {
        mInfo.put(-1, R.string.listmenu_swim);
    }

    public static SwimLeadershipFragment newInstance() {

        return new SwimLeadershipFragment();
    }

    /**
     * Shows an indeterminate dialog titled with the notice string and the given message, and keeps
     * it so hideLoading can dismiss it.
     */
    private void showLoading(int msgId) {

        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.notice), getString(msgId), true);
    }

    /**
     * Once the field is null, further calls do nothing, which lets every server callback branch
     * call this unconditionally.
     */
    private void hideLoading() {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Binds views, creates the three adapters over empty lists, seeds the filter parameters and
     * the user's own photo entry, installs listeners and starts the first fetch. Any exception is
     * logged and the root view is still returned, possibly with some listeners not installed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_swim_leadership, container, false);
        try {
            // Must run before the first use of any injected field below; the list views and radio
            // groups are null until then.
            ButterKnife.inject(this, rootView);
            // Each adapter is created over an empty list, so getCount returns 0 until data
            // arrives.
            userBestDataSourceWorld = new ArrayList<UserSwimDataBest>();
            listAdapterWorld = new BestRecordListAdapter(userBestDataSourceWorld);
            listViewWorld.setAdapter(listAdapterWorld);
            listViewWorld.setOnItemClickListener(listAdapterWorld);
            userBestDataSourceFacebook = new ArrayList<UserSwimDataBest>();
            listAdapterFacebook = new BestRecordListAdapter(userBestDataSourceFacebook);
            listViewFacebook.setAdapter(listAdapterFacebook);
            listViewFacebook.setOnItemClickListener(listAdapterFacebook);
            // The empty list is needed even though the Personal adapter takes no argument, because
            // that adapter calls size() on this field.
            userBestDataSourcePersonal = new ArrayList<UserSwimDataBest>();
            listAdapterPersonal = new PersonalBestRecordListAdapter();
            listViewPersonal.setAdapter(listAdapterPersonal);
            listViewPersonal.setOnItemClickListener(listAdapterPersonal);

            mFragmentManager = getFragmentManager();
            // Personal is the starting range, so the fetch at the end of this method loads
            // personal bests.
            rangType = Enums.SwimLeadershipRangeType.Personal;
            // World and Facebook start at 50 with freestyle and the male flag set. Personal has no
            // distance because its filter ignores it.
            swimParameterPersonal = new SwimCategoryParam(null, Enums.SwimMenuItem.FREESTYLE, true);
            swimParameterFacebook = new SwimCategoryParam(50l, Enums.SwimMenuItem.FREESTYLE, true);
            swimParameterWorld = new SwimCategoryParam(50l, Enums.SwimMenuItem.FREESTYLE, true);
            // With rangType set to Personal this call matches neither branch and does nothing; the
            // pickers are set up when World or Facebook is selected.
            setSwimDistanceAdapter();
            userPhotoName = new HashMap<String, String>();
            facebookUserPhotoLinks = new HashMap<String, String>();
            // The current user's email is seeded with a non-null value so that downloadPhoto never
            // requests it. The value is empty when there is no stored photo path, which makes
            // setUserPhoto show the default avatar.
            if (StringHelper.isNullOrEmpty(Common.CurrentAccount.getUserPhotoPath())) {
                userPhotoName.put(Common.CurrentAccount.getEmail(), "");
            } else {
                userPhotoName.put(Common.CurrentAccount.getEmail(), Common.CurrentAccount.getUserPhotoPath());
            }
            // Hides all three panels, then shows the selected one and records it in rangType. A
            // range is fetched from the server only while its cached result is null; later visits
            // just re-filter. Exceptions are logged, leaving the panels in whatever state they had
            // reached.
            rdoLeadershipRange.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        panelFacebook.setVisibility(View.GONE);
                        panelPersonal.setVisibility(View.GONE);
                        panelWorld.setVisibility(View.GONE);
                        if (checkedId == R.id.but_world) {
                            rangType = Enums.SwimLeadershipRangeType.World;
                            panelWorld.setVisibility(View.VISIBLE);
                            // Reinstalling the picker adapter also resets swimParameterWorld's
                            // distance to the picker's current item before the list is filtered.
                            setSwimDistanceAdapter();
                            if (swimBestDataSourceWorld == null) {
                                refreshDataSourceFromServer();
                            } else {
                                reloadListLayout();
                            }
                        } else if (checkedId == R.id.but_facebook) {
                            panelFacebook.setVisibility(View.VISIBLE);
                            rangType = Enums.SwimLeadershipRangeType.Facebook;
                            setSwimDistanceAdapter();
                            if (swimBestDataSourceFacebook == null) {
                                refreshDataSourceFromServer();
                            } else {
                                reloadListLayout();
                            }
                        } else if (checkedId == R.id.but_self) {
                            panelPersonal.setVisibility(View.VISIBLE);
                            rangType = Enums.SwimLeadershipRangeType.Personal;
                            if (swimBestDataSourcePersonal == null) {
                                refreshDataSourceFromServer();
                            } else {
                                reloadListLayout();
                            }
                        }
                    } catch (Exception ex) {
                        LogUtil.error(ex);
                    }
                }
            });
            // One listener serves all three stroke groups; the button ids are distinct, so the
            // case alone tells which range's parameters change. For World and Facebook the picker
            // is rebuilt, because the distances it offers depend on the stroke. reloadListLayout
            // then filters whichever range rangType marks as active.
            RadioGroup.OnCheckedChangeListener swimTypeListener = new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    try {
                        switch (checkedId) {
                            case R.id.but_swim_type_freestyle:
                                swimParameterPersonal.setSwimType(Enums.SwimMenuItem.FREESTYLE);
                                break;
                            case R.id.but_swim_type_breaststroke:
                                swimParameterPersonal.setSwimType(Enums.SwimMenuItem.BREASTSTROKE);
                                break;
                            case R.id.but_swim_type_backstroke:
                                swimParameterPersonal.setSwimType(Enums.SwimMenuItem.BACKSTROKE);
                                break;
                            case R.id.but_swim_type_butterfly:
                                swimParameterPersonal.setSwimType(Enums.SwimMenuItem.BUTTERFLY);
                                break;
                            case R.id.but_swim_type_freestyle_facebook:
                                swimParameterFacebook.setSwimType(Enums.SwimMenuItem.FREESTYLE);
                                setSwimDistanceAdapter();
                                break;
                            case R.id.but_swim_type_breaststroke_facebook:
                                swimParameterFacebook.setSwimType(Enums.SwimMenuItem.BREASTSTROKE);
                                setSwimDistanceAdapter();
                                break;
                            case R.id.but_swim_type_backstroke_facebook:
                                swimParameterFacebook.setSwimType(Enums.SwimMenuItem.BACKSTROKE);
                                setSwimDistanceAdapter();
                                break;
                            case R.id.but_swim_type_butterfly_facebook:
                                swimParameterFacebook.setSwimType(Enums.SwimMenuItem.BUTTERFLY);
                                setSwimDistanceAdapter();
                                break;
                            case R.id.but_swim_type_freestyle_world:
                                swimParameterWorld.setSwimType(Enums.SwimMenuItem.FREESTYLE);
                                setSwimDistanceAdapter();
                                break;
                            case R.id.but_swim_type_breaststroke_world:
                                swimParameterWorld.setSwimType(Enums.SwimMenuItem.BREASTSTROKE);
                                setSwimDistanceAdapter();
                                break;
                            case R.id.but_swim_type_backstroke_world:
                                swimParameterWorld.setSwimType(Enums.SwimMenuItem.BACKSTROKE);
                                setSwimDistanceAdapter();
                                break;
                            case R.id.but_swim_type_butterfly_world:
                                swimParameterWorld.setSwimType(Enums.SwimMenuItem.BUTTERFLY);
                                setSwimDistanceAdapter();
                                break;
                        }
                        reloadListLayout();
                    } catch (Exception ex) {
                        LogUtil.error(ex);
                    }
                }
            };
            rdoSwimTypeFacebook.setOnCheckedChangeListener(swimTypeListener);
            rdoSwimTypePersonal.setOnCheckedChangeListener(swimTypeListener);
            rdoSwimTypeWorld.setOnCheckedChangeListener(swimTypeListener);
            // Initial fetch for the Personal range.
            refreshDataSourceFromServer();
        } catch (Exception ex) {
            LogUtil.error(ex);
        }
        return rootView;
    }

    /**
     * Installs a DataSourcePickerHorView.DataSourceAdapter on the active range's distance picker
     * and syncs that range's distance to the picker's current item; for Personal it does nothing.
     * getItems lists the distances SwimDistanceDataSource gives for the range's current stroke,
     * each item carrying the number as its value and the formatted distance as its text. Selecting
     * an item parses the value back, with 50 passed to NumberHelper.ToInt as the fallback, and
     * re-filters: an item with value "100" sets distance 100L.
     */
    private void setSwimDistanceAdapter() {

        try {
            if (rangType == Enums.SwimLeadershipRangeType.World) {
                distancePickerViewWorld.setVisibility(View.VISIBLE);
                distancePickerViewWorld.setOnDateChangeListener(new DataSourcePickerHorView.DataSourceAdapter() {
                    @Override
                    public List<DataSourcePickerHorView.PicketDataItem> getItems() {

                        List<DataSourcePickerHorView.PicketDataItem> distanceItems = new ArrayList<DataSourcePickerHorView.PicketDataItem>();
                        SwimDistanceDataSource.SwimDistance mSwimLeadershipDistanceData =
                                SwimDistanceDataSource.getInstance().getDistance(swimParameterWorld.getSwimType(), true);
                        for (Integer distance : mSwimLeadershipDistanceData.getDistances()) {
                            DataSourcePickerHorView.PicketDataItem item =
                                    new DataSourcePickerHorView.PicketDataItem(distance.toString(), FormatHelper.formatSwimDistance(distance.intValue()));
                            distanceItems.add(item);
                        }
                        return distanceItems;
                    }

                    @Override
                    public String valueFormatter(DataSourcePickerHorView.PicketDataItem item) {

                        return item.getText();
                    }

                    @Override
                    public void onSelectChanged(boolean isForward, int selectPosition, DataSourcePickerHorView.PicketDataItem item) {

                        swimParameterWorld.setDistance(new Long(NumberHelper.ToInt(item.getValue(), 50)));
                        reloadListLayout();
                    }
                });
                // Read right after the adapter is set, so the distance filter matches the item the
                // picker shows even before the user moves it.
                swimParameterWorld.setDistance(new Long(NumberHelper.ToInt(distancePickerViewWorld.getCurrentItem().getValue(), 50)));
            } else if (rangType == Enums.SwimLeadershipRangeType.Facebook) {
                distancePickerViewFacebook.setVisibility(View.VISIBLE);
                distancePickerViewFacebook.setOnDateChangeListener(new DataSourcePickerHorView.DataSourceAdapter() {
                    @Override
                    public List<DataSourcePickerHorView.PicketDataItem> getItems() {

                        List<DataSourcePickerHorView.PicketDataItem> distanceItems = new ArrayList<DataSourcePickerHorView.PicketDataItem>();
                        SwimDistanceDataSource.SwimDistance mSwimLeadershipDistanceData =
                                SwimDistanceDataSource.getInstance().getDistance(swimParameterFacebook.getSwimType(), true);
                        for (Integer distance : mSwimLeadershipDistanceData.getDistances()) {
                            DataSourcePickerHorView.PicketDataItem item =
                                    new DataSourcePickerHorView.PicketDataItem(distance.toString(), FormatHelper.formatSwimDistance(distance.intValue()));
                            distanceItems.add(item);
                        }
                        return distanceItems;
                    }

                    @Override
                    public String valueFormatter(DataSourcePickerHorView.PicketDataItem item) {

                        return item.getText();
                    }

                    @Override
                    public void onSelectChanged(boolean isForward, int selectPosition, DataSourcePickerHorView.PicketDataItem item) {

                        swimParameterFacebook.setDistance(new Long(NumberHelper.ToInt(item.getValue(), 50)));
                        reloadListLayout();
                    }
                });
                swimParameterFacebook.setDistance(new Long(NumberHelper.ToInt(distancePickerViewFacebook.getCurrentItem().getValue(), 50)));
            }
        } catch (Exception ex) {
            LogUtil.error(ex);
        }
    }

    /**
     * Rebuilds the active range's list from its cached result. World and Facebook filter by
     * distance, stroke value (as a Long) and the male flag, then swap the list into their adapter.
     * Personal filters by stroke only and just reassigns the field its adapter reads. If the
     * range's cache is null nothing changes, so calling this before data arrives leaves the list
     * as it was.
     */
    private void reloadListLayout() {

        try {
            if (rangType == Enums.SwimLeadershipRangeType.World) {
                if (swimBestDataSourceWorld != null) {
                    userBestDataSourceWorld = swimBestDataSourceWorld.getSwimBestData(
                            swimParameterWorld.getDistance(),
                            Long.valueOf(swimParameterWorld.getSwimType().getValue()),
                            swimParameterWorld.isMale);
                    // setDataSource replaces a null result with an empty list, so getCount never
                    // sees null.
                    listAdapterWorld.setDataSource(userBestDataSourceWorld);
                    listAdapterWorld.notifyDataSetChanged();
                }
            } else if (rangType == Enums.SwimLeadershipRangeType.Facebook) {
                if (swimBestDataSourceFacebook != null) {
                    userBestDataSourceFacebook = swimBestDataSourceFacebook.getSwimBestData(
                            swimParameterFacebook.getDistance(),
                            Long.valueOf(swimParameterFacebook.getSwimType().getValue()),
                            swimParameterFacebook.isMale);
                    listAdapterFacebook.setDataSource(userBestDataSourceFacebook);
                    listAdapterFacebook.notifyDataSetChanged();
                }
            } else if (rangType == Enums.SwimLeadershipRangeType.Personal) {
                if (swimBestDataSourcePersonal != null) {
                    userBestDataSourcePersonal = swimBestDataSourcePersonal.getSwimBestData(
                            Long.valueOf(swimParameterPersonal.getSwimType().getValue()));
                    // No setDataSource here: notifyDataSetChanged makes the adapter re-read the
                    // reassigned userBestDataSourcePersonal.
                    listAdapterPersonal.notifyDataSetChanged();
                }
            }
        } catch (Exception ex) {
            LogUtil.error(ex);
        }
    }

    /**
     * Sets all three World parameters from explicit values, converting the stroke number with
     * Enums.SwimMenuItem.getType, then re-filters the active range; it changes World's filter
     * whatever rangType is.
     */
    private void reloadListLayout(long distance, long swimType, boolean male) {

        swimParameterWorld.setDistance(distance);
        swimParameterWorld.setSwimType(Enums.SwimMenuItem.getType((int) swimType));
        swimParameterWorld.setIsMale(male);
        reloadListLayout();
    }

    /**
     * Sets the fragment title from World's parameters as three space-separated parts: the
     * formatted distance, the stroke description and the localized male or female string.
     */
    private void setupFragmentTittle() {

        String title = String.format("%s %s %s",
                FormatHelper.formatSwimDistance(swimParameterWorld.getDistance().longValue()),
                swimParameterWorld.getSwimType().description(),
                getString(swimParameterWorld.isMale ? R.string.male : R.string.female));
        setFragmentTitle(title);
    }

    /**
     * Fetches the active range's result from ProfileManager under a loading dialog. When offline,
     * it asks for network and returns before showing the dialog, leaving the cache null so the
     * next selection of that range retries. Each callback hides the dialog first. On success it
     * stores the result and re-filters; on failure it shows a retry toast unless
     * sendRequestLoginMsg returns true. The result lands in the field of the range that was
     * requested, but reloadListLayout uses rangType at callback time, so if the user switched
     * ranges meanwhile it refreshes the range now shown.
     */
    private void refreshDataSourceFromServer() {

        if (!App.isNetworkAvail()) {
            App.requireNetwork(getActivity());
            return;
        }
        showLoading(R.string.refreshing);
        if (rangType == Enums.SwimLeadershipRangeType.World) {
            new ProfileManager().getSwimLeadershipBoardRankForWorld(new KiiTaskHandler() {
                @Override
                public void onResult(KiiResult response) {
                    try {
                        hideLoading();
                        if (response.isSuccess()) {
                            swimBestDataSourceWorld = (UserSwimDataBestStaticsDataSource)response.getData();
                            reloadListLayout();
                            // World avatars come from downloaded files keyed by email and Facebook
                            // ones are URLs keyed by Facebook id. The Personal list shows no
                            // photos, so its callback starts no download.
                            downloadPhoto(swimBestDataSourceWorld);
                        } else if (!ProfileManager.sendRequestLoginMsg(getActivity(), response)) {
                            Toast.makeText(getActivity(), R.string.try_again, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        hideLoading();
                        LogUtil.error(ex, "load swim leadership");
                    }
                }
            });
        } else if (rangType == Enums.SwimLeadershipRangeType.Facebook) {
            new ProfileManager().getSwimLeadershipBoardRankForFacebook(new KiiTaskHandler() {
                @Override
                public void onResult(KiiResult response) {
                    try {
                        hideLoading();
                        if (response.isSuccess()) {
                            swimBestDataSourceFacebook = (UserSwimDataBestStaticsDataSource)response.getData();
                            reloadListLayout();
                            downloadPhotoForFacebook(swimBestDataSourceFacebook);
                        } else if (!ProfileManager.sendRequestLoginMsg(getActivity(), response)) {
                            Toast.makeText(getActivity(), R.string.try_again, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        hideLoading();
                        LogUtil.error(ex, "load swim leadership");
                    }
                }
            });
        } else if (rangType == Enums.SwimLeadershipRangeType.Personal) {
            new ProfileManager().getSwimLeadershipBoardRankForPersonal(new KiiTaskHandler() {
                @Override
                public void onResult(KiiResult response) {
                    try {
                        hideLoading();
                        if (response.isSuccess()) {
                            swimBestDataSourcePersonal = (UserSwimDataBestStaticsDataSource)response.getData();
                            reloadListLayout();
                        } else if (!ProfileManager.sendRequestLoginMsg(getActivity(), response)) {
                            Toast.makeText(getActivity(), R.string.try_again, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        hideLoading();
                        LogUtil.error(ex, "load swim leadership");
                    }
                }
            });
        }
    }

    /**
     * Fetches the avatars of World rows whose email has no entry yet or is still null. It first
     * adds each email from every statics' best details with a null value, then collects all
     * null-valued emails, including ones from earlier calls that never resolved. A background
     * ProfileAsyncTask asks ProfileManager for those users' photo objects and downloads each body
     * to <email>_profile.png on a pool of six threads. It records each outcome in userPhotoName
     * and reloads the list in onFinish so the rows pick up the files.
     */
    private void downloadPhoto(UserSwimDataBestStaticsDataSource dataSource) {
        try {
            for (UserSwimDataBestStatics statics : dataSource) {
                for (UserSwimDataBest swimDataBest : statics.getBestDetails()) {
                    if (!userPhotoName.containsKey(swimDataBest.getEmail())) {
                        userPhotoName.put(swimDataBest.getEmail(), null);
                    }
                }
            }
            final List<String> newDownloadEmail = new ArrayList<String>();
            String photo;
            for (String email : userPhotoName.keySet()) {
                photo = userPhotoName.get(email);
                if (photo == null) {
                    newDownloadEmail.add(email);
                }
            }
            ProfileAsyncTask<Object> profileAsyncTask = new ProfileAsyncTask<Object>(
                    new ProfileAsyncTaskHandler<Object>() {
                        @Override
                        public void onStart() {

                            LogUtil.info("load user photo");
                        }

                        @Override
                        public void onResult(KiiResult<Object> response) {

                        }

                        @Override
                        public void onFinish() {

                            reloadListLayout();
                            LogUtil.info("load user photo finish");
                        }

                        @Override
                        public KiiResult<Object> doRequest() {

                            try {
                                ProfileManager profileManager = new ProfileManager();
                                String[] uploadEmails = new String[newDownloadEmail.size()];
                                newDownloadEmail.toArray(uploadEmails);
                                // Emails for which no UserPhoto comes back keep their null value
                                // and are requested again by the next downloadPhoto call.
                                List<UserPhoto> kiiPhotos = profileManager.downloadUserPhoto(uploadEmails);
                                KiiResult photoRe;
                                if (kiiPhotos != null) {
                                    // At most six downloads run at once. shutdown lets the queued
                                    // tasks finish but accepts no new ones, and each get() below
                                    // blocks this background thread until its download ends.
                                    ExecutorService query = Executors.newFixedThreadPool(6);

                                    List<Future<KiiResult>> photoResults = new ArrayList<Future<KiiResult>>();

                                    for (UserPhoto photo : kiiPhotos) {
                                        try {
                                            // Marked empty before the download starts, so a
                                            // download that fails for any reason other than
                                            // not-found still leaves a non-null value and is not
                                            // requested again.
                                            userPhotoName.put(photo.getEmail(), "");
                                            Callable<KiiResult> photoCallable =
                                                    new DownloadPhotoCallable(
                                                            profileManager,
                                                            photo.getEmail(),
                                                            new File(PhotoHelper.getFullPath(photo.getEmail() + "_profile.png")),
                                                            photo.getKiiObject());
                                            Future<KiiResult> photoResult = query.submit(photoCallable);
                                            photoResults.add(photoResult);
                                        } catch (Exception e) {
                                            LogUtil.logErrorWithUserInfo(e, "user photo");
                                        }
                                    }

                                    query.shutdown();

                                    for (Future<KiiResult> photoResult : photoResults) {
                                        try {
                                            // DownloadPhotoCallable builds each result with the
                                            // email as its first argument, and that value is read
                                            // back through getMessage as the map key.
                                            photoRe = photoResult.get();
                                            if (photoRe != null) {
                                                if (photoRe.isSuccess()) {
                                                    // The stored name matches the file name given to
                                                    // PhotoHelper.getFullPath above: for email E it is
                                                    // E_profile.png, the name setUserPhoto passes to
                                                    // PhotoHelper.loadFromFile.
                                                    userPhotoName.put(photoRe.getMessage(), photoRe.getMessage() + "_profile.png");
                                                } else if (photoRe.getErrorCode().equals(KiiErrorType.Notfound.getValue())) {
                                                    userPhotoName.put(photoRe.getMessage(), "");
                                                }
                                            }
                                        } catch (Exception ex) {
                                            Log.e("Swimleadership", "", ex);
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                Log.e("Swimleadership", "", ex);
                            }
                            // The task's result carries nothing. onResult is empty, and all output
                            // goes through userPhotoName and onFinish.
                            return null;
                        }
                    }
            );
            profileAsyncTask.execute("upload user photo");
        } catch (Exception ex) {
            LogUtil.error(ex);
        }
    }

    /**
     * Collects the Facebook id of every row into facebookUserPhotoLinks with a null value when
     * unseen, skipping statics with no details. It then sends one Graph API batch with a GET
     * /<id>/picture request for every key in the map, resolved or not. redirect=false makes the
     * API answer with JSON whose data.url holds the picture link instead of redirecting to the
     * image, and width and height ask for a 150-pixel picture. Each request's callback stores that
     * URL, and the batch callback reloads the list once after all requests complete. Failed
     * requests are logged and leave the id's previous value.
     */
    private void downloadPhotoForFacebook(UserSwimDataBestStaticsDataSource dataSource) {
        for (UserSwimDataBestStatics statics : dataSource) {
            if (statics.getBestDetails() != null) {
                for (UserSwimDataBest swimDataBest : statics.getBestDetails()) {
                    if (!facebookUserPhotoLinks.containsKey(swimDataBest.getFacebookId())) {
                        facebookUserPhotoLinks.put(swimDataBest.getFacebookId(), null);
                    }
                }
            }
        }
        // With no rows ever seen the map is empty and no batch is sent.
        if (facebookUserPhotoLinks.size() > 0) {
            final Bundle options = new Bundle();
            options.putString("redirect", "false");
            options.putInt("width", 150);
            options.putInt("height", 150);
            GraphRequestBatch batch = new GraphRequestBatch();
            for (final String facebookId : facebookUserPhotoLinks.keySet()) {
                batch.add(new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/" + facebookId + "/picture",
                        options,
                        HttpMethod.GET,
                        new GraphRequest.Callback() {
                            public void onCompleted(GraphResponse response) {
                                try {
                                    if (response.getError() != null) {
                                        Log.e(TAG, response.getError().toString());
                                    } else if (response.getJSONObject() != null) {
                                        Log.i(TAG, "user photo:" + response.getJSONObject().toString());
                                        // Only the URL is stored; setFacebookUserPhoto loads the
                                        // image itself through Picasso.
                                        facebookUserPhotoLinks.put(facebookId, response.getJSONObject().getJSONObject("data").getString("url"));
                                    } else {
                                        Log.i(TAG, "empty photo");
                                    }
                                } catch (Exception ex) {
                                    Log.e(TAG, "load facebook profile logo", ex);
                                }
                            }
                        }));
            }
            batch.addCallback(new GraphRequestBatch.Callback() {
                @Override
                public void onBatchCompleted(GraphRequestBatch graphRequests) {

                    reloadListLayout();
                    LogUtil.info("load facebook photo finish");
                }
            });
            batch.executeAsync();
        }
    }

    /**
     * Returns the map itself, so the caller sees the title entry stored by the constructor.
     */
    @Override
    public HashMap<Integer, Object> onAttachGetInfo() {

        return mInfo;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    /**
     * Bus registration is paired, with bindEventBus here and unbindEventBus in onPause, so onEvent
     * is subscribed only while the fragment is resumed.
     */
    @Override
    public void onResume() {

        super.onResume();
        bindEventBus();
    }

    @Override
    public void onPause() {

        unbindEventBus();
        super.onPause();
    }

    /**
     * Handles bus messages and acts only on what == -22. It drops all three cached results and
     * both photo maps, re-seeds the current user's own photo entry as onCreateView does, and
     * refetches the active range. The other ranges refetch when next selected, because their
     * caches are now null. Any other what is ignored.
     */
    public void onEvent(Message msg) {

        switch (msg.what) {
            case -22:
                swimBestDataSourcePersonal = null;
                swimBestDataSourceWorld = null;
                swimBestDataSourceFacebook = null;
                userPhotoName = new HashMap<String, String>();
                facebookUserPhotoLinks = new HashMap<String, String>();
                if (StringHelper.isNullOrEmpty(Common.CurrentAccount.getUserPhotoPath())) {
                    userPhotoName.put(Common.CurrentAccount.getEmail(), "");
                } else {
                    userPhotoName.put(Common.CurrentAccount.getEmail(), Common.CurrentAccount.getUserPhotoPath());
                }
                refreshDataSourceFromServer();
                break;
        }
    }

    /**
     * List adapter for the World and Facebook leaderboards. Each row is inflated once and its
     * child views are cached in a ViewHolder set as the row's tag. The photo lookup depends on the
     * fragment's rangType rather than on which list owns the adapter.
     */
    private class BestRecordListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private LayoutInflater mLayoutInflater = null;
        private List<UserSwimDataBest> dataSource;

        /**
         * Takes its inflater from the activity, so it must be constructed while the fragment is
         * attached, as onCreateView does.
         */
        public BestRecordListAdapter(List<UserSwimDataBest> list) {

            this.mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.dataSource = list;
        }

        public void setDataSource(List<UserSwimDataBest> dataSource) {

            this.dataSource = dataSource == null ? new ArrayList<UserSwimDataBest>() : dataSource;
        }

        @Override
        public int getCount() {

            return dataSource.size();
        }

        @Override
        public Object getItem(int position) {

            return dataSource.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A recycled row without a holder tag is treated like a new one and inflated again.
            if (convertView == null || convertView.getTag() == null) {
                convertView = (View) mLayoutInflater.inflate(R.layout.layout_swim_leadership_item, parent, false);
                TextView rank = (TextView) convertView.findViewById(R.id.text_rank);
                RoundImageView photo = (RoundImageView) convertView.findViewById(R.id.img_logo);
                TextView userName = (TextView) convertView.findViewById(R.id.text_userName);
                TextView country = (TextView) convertView.findViewById(R.id.text_country);
                TextView time = (TextView) convertView.findViewById(R.id.text_time);
                holder = new ViewHolder(rank, photo, userName, country, time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            UserSwimDataBest userSwimDataBest = (UserSwimDataBest) getItem(position);
            // Rank 3 shows as "#3".
            holder.rank.setText(String.format("#%d", userSwimDataBest.getRank()));
            holder.country.setText(userSwimDataBest.getCountry());
            holder.userName.setText(userSwimDataBest.getUserName());
            holder.time.setText(FormatHelper.formatSwimTime(userSwimDataBest.getSecond().intValue()));
            // The user's own row gets the self color. Otherwise odd positions get the alternative
            // color and even ones white, so position 3 is alternative and 4 is white. Every branch
            // sets a color, so a recycled row never keeps the previous row's background.
            if (userSwimDataBest.isUserSelf() || userSwimDataBest.getEmail().equals(Common.CurrentAccount.getEmail())) {
                convertView.setBackgroundColor(getResources().getColor(R.color.theme_swim_leadership_row_self));
            } else if (position % 2 == 1) {
                convertView.setBackgroundColor(getResources().getColor(R.color.theme_swim_leadership_row_alternative));
            } else {
                convertView.setBackgroundColor(getResources().getColor(R.color.theme_white));
            }
            if (rangType == Enums.SwimLeadershipRangeType.Facebook) {
                setFacebookUserPhoto(userSwimDataBest.getFacebookId(), holder.photo);
            } else {
                setUserPhoto(userSwimDataBest.getEmail(), holder.photo);
            }
            return convertView;
        }

        /**
         * A null or empty file name, or a file that fails to load at the image view's height,
         * shows the default avatar; otherwise the decoded bitmap is shown.
         */
        private void setUserPhoto(String email, ImageView photo) {

            String photoName = userPhotoName.get(email);
            if (!StringHelper.isNullOrEmpty(photoName)) {
                Bitmap userPhoto = PhotoHelper.loadFromFile(photoName, photo.getLayoutParams().height);
                if (userPhoto != null) {
                    photo.setImageBitmap(userPhoto);
                } else {
                    photo.setImageResource(R.drawable.default_user_logo);
                }
            } else {
                photo.setImageResource(R.drawable.default_user_logo);
            }
        }

        /**
         * Picasso loads the URL asynchronously into the view. A missing or empty URL, which
         * includes ids whose Graph request has not finished, shows the default avatar.
         */
        private void setFacebookUserPhoto(String facebookId, ImageView photo) {

            String photoUrl = facebookUserPhotoLinks.get(facebookId);
            if (!StringHelper.isNullOrEmpty(photoUrl)) {
                Picasso.with(MainApplicationBase.getContext()).load(photoUrl).into(photo);
            } else {
                photo.setImageResource(R.drawable.default_user_logo);
            }
        }

        /**
         * Registered as the list's click listener in onCreateView, but takes no action.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }

        private class ViewHolder {
            public TextView rank;
            public RoundImageView photo;
            public TextView userName;
            public TextView country;
            public TextView time;

            public ViewHolder(TextView rank, RoundImageView photo, TextView userName, TextView country, TextView time) {
                this.rank = rank;
                this.photo = photo;
                this.userName = userName;
                this.country = country;
                this.time = time;
            }
        }
    }

    /**
     * List adapter for personal bests. It reads userBestDataSourcePersonal on every call instead
     * of keeping a list, so that field must not be null while the list is shown; onCreateView
     * starts it as an empty list. Each row shows the formatted distance, the record day and the
     * swim time.
     */
    private class PersonalBestRecordListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private LayoutInflater mLayoutInflater = null;

        public PersonalBestRecordListAdapter() {

            this.mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {

            return userBestDataSourcePersonal.size();
        }

        @Override
        public Object getItem(int position) {

            return userBestDataSourcePersonal.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null || convertView.getTag() == null) {
                convertView = (View) mLayoutInflater.inflate(R.layout.layout_swim_leadership_item_personal, parent, false);
                TextView txtDistance = (TextView) convertView.findViewById(R.id.text_distance);
                TextView txtDate = (TextView) convertView.findViewById(R.id.text_date);
                TextView time = (TextView) convertView.findViewById(R.id.text_time);
                holder = new ViewHolder(txtDistance, txtDate, time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            UserSwimDataBest userSwimDataBest = (UserSwimDataBest) getItem(position);
            holder.txtDistance.setText(FormatHelper.formatSwimDistance(userSwimDataBest.getDistance().intValue()));
            holder.txtRecordDate.setText(DateHelper.format(userSwimDataBest.getTimeDay(), DateHelper.DateFormatType.ddMMMyyyySpace));
            holder.txtTime.setText(FormatHelper.formatSwimTime(userSwimDataBest.getSecond().intValue()));

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }

        private class ViewHolder {
            public TextView txtDistance;
            public TextView txtRecordDate;
            public TextView txtTime;

            public ViewHolder(TextView txtDistance, TextView txtRecordDate, TextView txtTime) {
                this.txtDistance = txtDistance;
                this.txtRecordDate = txtRecordDate;
                this.txtTime = txtTime;
            }
        }
    }

    /**
     * Mutable filter for one range, read by reloadListLayout, which reads isMale directly as a
     * field. Within this file only reloadListLayout(long, long, boolean) calls setIsMale, so the
     * Facebook and Personal flags keep their constructor value.
     */
    private class SwimCategoryParam {
        private Long distance;
        private Enums.SwimMenuItem swimType;
        private boolean isMale;

        public Long getDistance() {

            return distance;
        }

        public void setDistance(Long distance) {

            this.distance = distance;
        }

        public Enums.SwimMenuItem getSwimType() {

            return swimType;
        }

        public void setSwimType(Enums.SwimMenuItem swimType) {

            this.swimType = swimType;
        }

        public boolean isMale() {

            return isMale;
        }

        public void setIsMale(boolean isMale) {

            this.isMale = isMale;
        }

        public SwimCategoryParam(Long distance, Enums.SwimMenuItem swimType, boolean isMale) {

            this.distance = distance;
            this.swimType = swimType;
            this.isMale = isMale;
        }
    }

    /**
     * Returning true marks every message as handled without doing anything with it.
     */
    private class HandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {

            return true;
        }
    }

    /**
     * Downloads one photo object's body into a local file and reports the outcome as a KiiResult
     * carrying the email. The result is a success, a Notfound failure for a NotFoundException, or
     * an Exception failure for any other exception. Because the class is static, it keeps no
     * reference to the fragment while it runs on the pool.
     */
    public static class DownloadPhotoCallable implements Callable<KiiResult> {
        private ProfileManager profileManager;
        private File filePath;
        private KiiObject kiiObject;
        private String email;

        public DownloadPhotoCallable(ProfileManager profileManager, String email, File filePath, KiiObject kiiObject) {
            this.profileManager = profileManager;
            this.filePath = filePath;
            this.kiiObject = kiiObject;
            this.email = email;
        }

        /**
         * Exceptions are turned into failure results rather than thrown, so Future.get in
         * downloadPhoto normally returns a value.
         */
        @Override
        public KiiResult call() {
            KiiResult result;
            try {
                LogUtil.info("download photo:" + email);
                kiiObject.downloadBody(filePath);
                LogUtil.info("download photo:" + email + " finish");
                result = KiiResult.processSuccess(email, null);
            } catch (NotFoundException ex) {
                Log.e("SwimLeadership", "download photo:" + email + " fail", ex);
                result = KiiResult.processFail(this.email, KiiErrorType.Notfound);
            } catch (Exception ex) {
                Log.e("SwimLeadership", "download photo:" + email + " fail", ex);
                result = KiiResult.processFail(this.email, KiiErrorType.Exception);
            }
            return result;
        }
    }
}
