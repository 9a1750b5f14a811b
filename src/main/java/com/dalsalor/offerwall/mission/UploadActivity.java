/*
 * Lets the user pick screenshots for one step of a task, shows them in a three-column grid, and
 * uploads them with a PUT request. The launching intent supplies the task ids in PARAMS, an
 * optional page URL for the web view, and an optional JSON array of sample image URLs that are
 * shown as tappable thumbnails. Picked images go through ImagePicker, are compressed and appended
 * to images, which the grid adapter shares and submitUpload reads. A server result of 1 shows a
 * dialog whose action ends the activity with RESULT_OK.
 */
package com.dalsalor.offerwall.mission;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.cj.lib.app.http.HttpManager.RequestParams;
import com.cj.lib.app.http.HttpManager.ResultCallback;
import com.dalsalor.offerwall.BaseBackActivity;
import com.dalsalor.offerwall.PreviewActivity;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.util.DeviceUtils;
import com.dalsalor.offerwall.util.ImageLoader;
import com.dalsalor.offerwall.widget.GridSpacingDecoration;
import com.dalsalor.offerwall.widget.LoadingDialog2;
import com.dalsalor.offerwall.widget.SingleActionDialog;
import com.almezo.picker.ImagePicker;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadActivity extends BaseBackActivity implements ImagePicker.PickerCallback {
  private UploadPictureAdapter adapter;
  /**
   * Holds the task id, the user-mission id and the step, in that order; submitUpload does nothing
   * while it is null.
   */
  private String[] params;
  /**
   * Shared by reference with the adapter, so every add or remove here must be followed by the
   * matching adapter notify call.
   */
  private List<PictureItem> images;
  private ImagePicker photoPicker;
  private LoadingDialog2 loadingDialog;
  /**
   * URLs of the sample thumbnails in the order they were added, so a thumbnail's tag is its index
   * here; null when no samples were given.
   */
  private ArrayList<String> imageUrls;

  @BindView(R.id.rv) RecyclerView mRecyclerView;
  @BindView(R.id.web) WebView mWebView;

  @OnClick(R.id.tv_submit)
  public void onClick(View v) {
    submitUpload();
  }

  private UploadPictureAdapter.UploadListener adapterListener = new UploadPictureAdapter.UploadListener() {
    @Override
    public void onItemClick(int position) {
      // Builds the preview list from the current images at click time, so position matches the
      // order the grid shows.
      ArrayList<String> list = new ArrayList<>();
      for (PictureItem item : images) {
        list.add(item.getPath());
      }

      Bundle bundle = new Bundle();
      bundle.putStringArrayList("URL", list);
      bundle.putInt("POSITION", position);
      Intent intent = new Intent(UploadActivity.this, PreviewActivity.class);
      intent.putExtras(bundle);
      startActivity(intent);
    }

    @Override
    public void onDeleteClick(int position) {
      // The picture is removed from the shared list before notifying, so the adapter's count
      // already reflects the removal.
      images.remove(position);
      adapter.notifyItemRemoved(position);
      adapter.notifyItemRangeChanged(position, adapter.getItemCount());
    }

    @Override
    public void onAddClick() {
      openPickerIfStorageReady();
    }
  };
  private View.OnClickListener thumbClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Does nothing until onCreate has filled imageUrls from a non-empty sample array.
      if (imageUrls == null || imageUrls.size() <= 0) {
        return;
      }

      // The tag is the Integer index set in onCreate, unboxed here.
      int position = (int) v.getTag();
      Bundle bundle = new Bundle();
      bundle.putStringArrayList("URL", imageUrls);
      bundle.putInt("POSITION", position);
      Intent intent = new Intent(UploadActivity.this, PreviewActivity.class);
      intent.putExtras(bundle);
      startActivity(intent);
    }
  };

  @Override
  public int getLayoutResId() {
    return R.layout.activity_upload;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    params = getIntent().getStringArrayExtra("PARAMS");
    String url = getIntent().getStringExtra("URL");
    // The raw JSON array of example image URLs.
    String exampleImages = getIntent().getStringExtra("IMG");

    setBackTitle("上传截图");

    // Width left after 20dp and three 103dp cells; e.g. a 1080px screen at density 3 gives 1080 -
    // 60 - 927 = 93px, which is passed on as 31dp.
    int margin = DeviceUtils.getDisplayWidth(this) - DeviceUtils.dp2px(20.0F)
        - DeviceUtils.dp2px(103.0F) * 3;
    mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
    mRecyclerView.addItemDecoration(new GridSpacingDecoration(3, DeviceUtils.px2dp(margin), false));
    images = new ArrayList<>();
    adapter = new UploadPictureAdapter(images, adapterListener);
    mRecyclerView.setAdapter(adapter);
    // This activity is the picker's callback, so picked images come back through onImageSelected
    // and failures through onError.
    photoPicker = new ImagePicker(this, this);

    if (!TextUtils.isEmpty(url)) {
      mWebView.loadUrl(url);
    }

    // A malformed array is logged and skipped, and an empty array shows nothing, so in both cases
    // the sample views keep their layout state.
    if (exampleImages != null) {
      try {
        JSONArray array = new JSONArray(exampleImages);
        int size = array.length();
        if (size > 0) {
          findViewById(R.id.tv_guide).setVisibility(View.VISIBLE);
          findViewById(R.id.hsv).setVisibility(View.VISIBLE);
          LinearLayout layout = findViewById(R.id.ll_pics);
          imageUrls = new ArrayList<>(size);
          // One LayoutParams object is shared by all thumbnails, each 96dp square.
          LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceUtils.dp2px(96.0F), DeviceUtils.dp2px(96.0F));
          for (int i = 0; i < size; i++) {
            // optString turns a non-string entry into text instead of throwing, so every entry
            // gets a thumbnail.
            String path = array.optString(i);
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(params);
            ImageLoader.loadImageNoPlaceholder(this, path, iv);
            iv.setTag(i);
            iv.setOnClickListener(thumbClickListener);
            layout.addView(iv);
            imageUrls.add(path);
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  private void submitUpload() {
    // Without the intent's PARAMS there are no ids to send, so the tap is silently ignored.
    if (params == null) {
      return;
    }

    if (images == null || images.size() == 0) {
      DeviceUtils.showToast(this, "请选择需要上传的截图");
    } else {
      try {
        // The dialog is shown before any files are attached, so the catch below must hide it
        // again.
        showLoading();
        // This local shadows the params field, hence this.params for the ids; the field needs at
        // least three entries.
        RequestParams params = new RequestParams();
        params.addParam("task_id", this.params[0]);
        params.addParam("um_id", this.params[1]);
        params.addParam("step", this.params[2]);
        int size = images.size();
        for (int i = 0; i < size; i++) {
          // Paths were stored as URI strings in onImageSelected, so they are parsed back before
          // the file path is taken.
          Uri uri = Uri.parse(images.get(i).getPath());
          // 调用Uri.getPath方法后uri的file://已经被移除
          File file = new File(uri.getPath());
          // Files are sent as image_0, image_1 and so on, in list order; e.g. two pictures become
          // image_0 and image_1.
          params.addFile("image_" + i, file);
        }

        requestPut("/app/task/upload.php", params, new ResultCallback<JSONObject>() {
          @Override
          public void onResult(boolean success, JSONObject response) {
            handleUploadResult(success, response);
          }
        });
      } catch (FileNotFoundException e) {
        e.printStackTrace();
        hideLoading();
        DeviceUtils.showToast(this, "需要上传的截图已丢失，请重新添加");
      }
    }
  }

  private void handleUploadResult(boolean success, JSONObject response) {
    // The callback can arrive after the activity has started finishing, and then it touches no UI
    // at all, not even the loading dialog.
    if (isFinishing()) {
      return;
    }
    hideLoading();

    if (!success) {
      DeviceUtils.showToast(this, getString(R.string.toast_txt_net_error));
      return;
    }

    // Only code 0 with a data object is handled here: result 1 means success, and any other result
    // shows data's info text. A non-zero code or missing data falls through to the desc toast.
    if (response.optInt("code") == 0) {
      JSONObject data = response.optJSONObject("data");
      if (data != null) {
        if (data.optInt("result") == 1) {
          // 提示用户耐心等待
          SingleActionDialog dialog = new SingleActionDialog(this);
          dialog.setMessage("上传截图成功，请耐心等待审核");
          dialog.setCallback(new SingleActionDialog.OnActionListener() {
            @Override
            public void onAction(View v) {
              finishWithResult();
            }
          });
          dialog.show();
        } else {
          DeviceUtils.showToast(this, data.optString("info"));
        }
        return;
      }
    }
    DeviceUtils.showToast(this, response.optString("desc"));
  }

  /**
   * Tells the caller that the upload went through, using RESULT_OK and an UPLOAD extra of true.
   */
  private void finishWithResult() {
    Intent intent = new Intent();
    intent.putExtra("UPLOAD", true);
    setResult(RESULT_OK, intent);
    finish();
  }

  private void showLoading() {
    // Created once and reused for later submits.
    if (loadingDialog == null) {
      loadingDialog = LoadingDialog2.create(this, "上传截图中");
    }
    loadingDialog.show();
  }

  private void hideLoading() {
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (photoPicker != null) {
      photoPicker.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    if (photoPicker != null) {
      photoPicker.restoreState(savedInstanceState);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The picker's state is saved and restored together with the activity's, so the picker keeps
    // its state when the activity is recreated.
    if (photoPicker != null) {
      photoPicker.saveState(outState);
    }
  }

  private void openPickerIfStorageReady() {
    // Picking starts only while external storage is mounted; otherwise a toast asks the user to
    // check the SD card.
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      photoPicker.pickImage();
    } else {
      DeviceUtils.showToast(this, "请检查SD卡是否可用");
    }
  }

  @Override
  public void onImageSelected(Uri uri, int requestCode) {
    uri = DeviceUtils.compressImage(uri);
    // A null result from compression means nothing is added to the grid.
    if (uri == null) {
      DeviceUtils.showToast(this, "SD卡读写失败，请检查是否授予相关权限");
      return;
    }

    PictureItem item = new PictureItem();
    item.setPath(uri.toString());
    images.add(item);
    // The item was appended to the end of images, so the new row is the adapter's last position.
    adapter.notifyItemInserted(adapter.getItemCount() - 1);
  }

  @Override
  public void onError(String message) {
    DeviceUtils.showToast(this, message);
  }
}
