/*
 * Shows a member's album photos as a grid of thumbnails and keeps that grid in step with uploads
 * and deletions. onResume builds the item list from a member's albums and requests each thumbnail
 * by URL; onUrlPhotoLoaded matches the returned bytes to items through pendingLoads. Tapping an
 * item opens a full-screen activity with request code 2, and the list of deleted URLs it returns
 * is removed both from the adapter and from the cached current member. uploadedCount and
 * deletedCount feed the quota check for the add-picture action.
 */
package com.fm.android.member;

import org.apache.commons.lang3.StringUtils;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fm.android.R;
import com.fm.android.framework.MemberFragment;
import com.fm.android.cache.ImageCache;
import com.fm.service.ImageInfo;
import com.fm.service.MemberInfo;
import com.fm.service.PhotoAPIResponse;
import com.fm.service.PhotoAlbumInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PhotoAlbumFragment extends MemberFragment {

    /**
     * Backing list handed to the adapter; ArrayAdapter keeps this list, so the adapter's insert
     * and remove change it too.
     */
    private ArrayList<MemberImageInfo> photoList;

    static final String TAG = PhotoAlbumFragment.class.getSimpleName();

    /**
     * Cap on thumbnails shown; -1 means no cap.
     */
    int maxCount = 0;
    ArrayAdapter<MemberImageInfo> adapter;
    MemberInfo member;
    AbsListView gridView;
    TextView emptyView;
    /**
     * Items waiting for thumbnail bytes, keyed by thumbnail URL; if two items share a URL, the
     * later one replaces the earlier entry.
     */
    Map<String, MemberImageInfo> pendingLoads;
    /**
     * Counts uploads and deletions made while this fragment lives, so the quota check can adjust
     * the member's stored photo count.
     */
    int uploadedCount;
    int deletedCount;
    Bitmap photoBitmap;
    Bitmap thumbnailBitmap;
    MemberArgs args;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pendingLoads = new HashMap<>();
        args = MemberArgs.fromBundle(getArguments());
        setHasOptionsMenu(true);
        uploadedCount = 0;
        deletedCount = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.album, container, false);
        setScreenTitle(getString(R.string.album));
        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns early when the inherited paused flag is set, keeping the grid already built.
        if (paused) {
            return;
        }

        // Another member's profile uses the member passed in the arguments; otherwise the cached
        // current member is shown.
        if (args.detail == ProfileTarget.MEMBER) {
            member = args.member;
            assert (member != null);

            if (args.mode == DisplayMode.EMBEDDED) {
                // An embedded album shows at most three thumbnails.
                maxCount = 3;
            } else {
                maxCount = -1;
            }
        } else {
            member = ImageCache.getInstance().getMemberInfo();
            maxCount = -1;
        }

        gridView = (AbsListView) findView(R.id.container);
        emptyView = (TextView) findView(R.id.txtEmpty);

        // The list is rebuilt from scratch on each full resume, so items come only from the
        // member's albums as they now stand.
        photoList = new ArrayList<>();

        adapter = new MemberImageAdapter(getActivity(), R.layout.image_item_grid, photoList);

        updateEmptyState();

        if (args.mode == DisplayMode.EMBEDDED) {
            gridView.setBackgroundColor(getResources().getColor(R.color.white));
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openFullScreen(parent, view, position, id);
            }
        });

        gridView.setAdapter(adapter);

        if (member != null && member.getAlbums() != null) {
            for (PhotoAlbumInfo album : member.getAlbums()) {
                for (ImageInfo thumb : album.getImages()) {

                    // This break leaves only the inner loop, but each later album breaks on its
                    // first image too, so the total stays capped; for example, with a cap of 3 and
                    // albums of 2 and 5 images, the grid gets 2 plus 1.
                    if (maxCount != -1 && photoList.size() >= maxCount) {
                        break;
                    }

                    MemberImageInfo displayItem = new MemberImageInfo(thumb);
                    photoList.add(displayItem);

                    pendingLoads.put(displayItem.getTbUrl(), displayItem);

                    // Thumbnail bytes arrive later through onUrlPhotoLoaded.
                    loadPhotoFromUrl(displayItem.getTbUrl());
                }
            }
        }
    }

    public void openFullScreen(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), FullScreenViewActivity.class);
        intent.putExtra("PARAM_IMAGE_INFO_ITEMS", photoList);
        intent.putExtra("position", position);
        // Viewing another member's album opens the full-screen view read-only, so deletions only
        // come back for the user's own album.
        intent.putExtra("readonly", args.detail == ProfileTarget.MEMBER);

        startActivityForResult(intent, 2);
    }

    @Override
    public void onUrlPhotoLoaded(String url, byte[] data) {
        super.onUrlPhotoLoaded(url, data);
        // Bytes for URLs not waiting in pendingLoads are ignored; a matched entry is filled once
        // and then removed.
        if (pendingLoads.get(url) != null) {
            pendingLoads.get(url).setThumbnailBytes(data);
            adapter.notifyDataSetChanged();

            pendingLoads.remove(url);
        }

        updateEmptyState();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (photoBitmap != null) {
            photoBitmap.recycle();
        }

        if (thumbnailBitmap != null) {
            thumbnailBitmap.recycle();
        }
    }

    @Override
    public void onUploadDialogAction(Bitmap bitmap, Matrix rotateMatrix) {
        if (bitmap != null) {
            uploadPhoto(bitmap, rotateMatrix);
        }

    }

    @Override
    public void onUploadSuccess(Bitmap result, PhotoAPIResponse response) {
        // Skips the update once the view is gone, since the adapter and views would no longer be
        // shown.
        if (viewDestroyed) {
            return;
        }
        
        // Raises the count used by the quota check in onOptionsItemSelected.
        uploadedCount++;
        Log.d(TAG, String.format("onSigninRequestSuccess"));
        Toast.makeText(getActivity(), R.string.upload_photo_success, Toast.LENGTH_LONG).show();
        MemberImageInfo displayItem = new MemberImageInfo();

        displayItem.setTbUrl(response.getPhotoTbUrl());
        displayItem.setUrl(response.getPhotoUrl());
        displayItem.setId(response.getId());

        pendingLoads.put(displayItem.getTbUrl(), displayItem);
        loadPhotoFromUrl(displayItem.getTbUrl());

        // New uploads appear first in the grid.
        adapter.insert(displayItem, 0);

        // Also added to the cached current member's first album, as deletions are removed there:
        // resume rebuilds from that member.
        MemberInfo currentMember = ImageCache.getInstance().getMemberInfo();
        // The cached member is updated only when it already has at least one album.
        if (currentMember.getAlbums() != null && !currentMember.getAlbums().isEmpty()) {
            currentMember.getAlbums().get(0).getImages().add(0, new ImageInfo(displayItem));
        }

        updateEmptyState();
    }

    @Override
    public void onUploadReject(Bitmap result, PhotoAPIResponse response) {
        super.onUploadReject(result, response);

        // Handles non success upload result
        String errorMsg = StringUtils.join(response.getErrors(), "\n");
        dialogFactory.createDialog(errorMsg).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (viewDestroyed) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        Log.d(TAG, String.format("onActivityResult,resultCod = %d", requestCode));
        // Handles only the full-screen request code 2 and only for the user's own album; other
        // cases go to the superclass.
        if (requestCode == 2 && args.detail == ProfileTarget.SELF) {
            ArrayList<String> deleteList = (ArrayList<String>) data.getSerializableExtra("DeletedList");

            Log.d(TAG, String.format("adaptor.count = [%d], imageInfoItems.size = [%d]", adapter.getCount(), photoList.size()));
            // For each deleted URL, at most one adapter item is removed, and deletedCount rises
            // only when one matched.
            for (int j = 0; j < deleteList.size(); j++) {
                Log.d(TAG, String.format("Checking for deleteList.get(%d)", j, deleteList.get(j)));
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (StringUtils.equals(adapter.getItem(i).getUrl(), deleteList.get(j))) {
                        Log.d(TAG, String.format("adaptor item at %d", i));
                        adapter.remove(adapter.getItem(i));
                        deletedCount++;
                        break;
                    }
                }

                // Also removes the first matching image in each album of the cached member, so the
                // next resume does not rebuild deleted photos.
                MemberInfo currentMember = ImageCache.getInstance().getMemberInfo();
                if (currentMember.getAlbums() != null) {
                    for (PhotoAlbumInfo album : currentMember.getAlbums()) {
                        for (int i = 0; i < album.getImages().size(); i++) {
                            if (StringUtils.equals(album.getImages().get(i).getUrl(), deleteList.get(j))) {
                                album.getImages().remove(i);
                                break;
                            }
                        }
                    }
                }

            }

            Log.d(TAG, String.format("adaptor.count = [%d], imageInfoItems.size = [%d]", adapter.getCount(), photoList.size()));
            adapter.notifyDataSetChanged();

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

        updateEmptyState();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        // The add-picture menu appears only on the user's own album.
        if (args.detail == ProfileTarget.SELF) {
            inflater.inflate(R.menu.full_screen_view_album_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_add_picture:

                // Effective count is the stored album count plus this session's uploads minus its
                // deletions; for example, 8 + 2 - 1 = 9 is under a quota of 10, so the picker
                // opens, while 9 + 1 - 0 = 10 shows the limit dialog.
                if (member.getAlbumPhotoCount() + uploadedCount - deletedCount < member.getAlbumQuota()) {
                    openImagePicker();
                } else {
                    String errorMsg = getString(R.string.upload_photo_max, member.getAlbumQuota());
                    dialogFactory.createDialog(errorMsg).show();
                }

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public String getTitle() {
        // Only full-fragment mode keeps the inherited title; other modes return null.
        return args.mode == DisplayMode.FRAGMENT ? super.getTitle() : null;
    }

    /**
     * Shows the grid when the adapter has any item, else the empty text; it runs after each change
     * to the list.
     */
    public void updateEmptyState() {

        if (adapter.getCount() != 0) {
            makeInvisible(new View[]{emptyView});
            show(new View[]{gridView});
        } else {
            makeInvisible(new View[]{gridView});
            show(new View[]{emptyView});
        }
    }
}
