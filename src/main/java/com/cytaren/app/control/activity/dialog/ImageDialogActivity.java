/*
 * Lets the user set an avatar or a cover image from a new camera photo or from the gallery. The
 * result is cropped to a square, JPEG-encoded, and broadcast as bytes through
 * ActivityUtil.sendRefreshReceiver. showImageDialog starts a camera or gallery activity with a
 * request code. onActivityResult routes that result to zoomIcon or zoomCover, whose crop result
 * comes back to setIcon or setCover. imageFile, coverUri and the shared temp.jpg under
 * Config.imagePath carry state between these callbacks.
 */
package com.cytaren.app.control.activity.dialog;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.BaseActivity;
import com.cytaren.app.model.constants.Config;
import com.cytaren.app.model.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

// 图片选择图框
public class ImageDialogActivity 
	extends BaseActivity 
{
	// icon设定和cover设定
	public static final int IMAGE_TYPE_ICON = 0;
	/**
	 * Any imageType other than IMAGE_TYPE_ICON follows the cover path in the dialog listener,
	 * though only these two values set a title.
	 */
	public static final int IMAGE_TYPE_COVER = 1;
	
	/**
	 * Keys of the map broadcast with the encoded image bytes.
	 */
	public static final String REFRESH_ICON = "refresh_icon"; 
	public static final String REFRESH_COVER = "refresh_cover"; 
	
	// 照片选择
	private final int PICK_TYPE_ICON_CAMERA = 0;
	/**
	 * Each step of each flow has its own request code, so onActivityResult can tell camera,
	 * gallery and crop results apart for icon and cover.
	 */
	private final int PICK_TYPE_ICON_PHONE = 1;
	private final int PICK_TYPE_ICON_CUT = 2;
	
	private final int PICK_TYPE_COVER_CAMERA = 3;
	private final int PICK_TYPE_COVER_PHONE = 4;
	private final int PICK_TYPE_COVER_CUT = 5;
	
	/**
	 * The order matters: the listener treats index 0 as camera and any other index as gallery.
	 */
	private final String[] imageTypes = new String[]{"拍摄新照片", "照片库选取"};
	
	// 按钮
	private AlertDialog.Builder dialogImage;

	// 图片位置
	private Uri coverUri;
	private File imageFile;
	
	@Override
	public void resourcesInit() {}

	@Override
	public int viewBindLayout() {return 0;}

	@Override
	public void viewBindId() {}

	@Override
	public void viewBindListener() {}

	@Override
	public void viewInit(LayoutInflater inflater)
	{
		// 图片选择框
		dialogImage = new AlertDialog.Builder(this);
		// One builder serves every showImageDialog call; the title and items are overwritten each
		// time before show(). The create() result is not kept.
		dialogImage.setNegativeButton("取消", null);
		dialogImage.setCancelable(true);
		dialogImage.create();
	}

	@Override
	public void resourcesRecycle()
	{
		// Removes the temp.jpg shared by both camera paths and the cover crop, so a later camera
		// result never finds an old one.
		imageFile = new File(Environment.getExternalStorageDirectory() + Config.imagePath, "temp.jpg");
		
		if (imageFile.exists())
		{
			imageFile.delete();
		}
	}

	@Override
	public void obtainRefresh(int obtainType) {}

	@Override
	public void obtainStart(int obtainType) {}

	@Override
	public void obtainData(int obtainType)
			throws Exception {}

	@Override
	public void obtainEnd(int obtainType) {}

	// 弹出图片选择或照片框
	public void showImageDialog(final int imageType)
	{
		// 判断SDK卡是否存在
		if(!FileUtil.checkSaveLocationExists())
		{
			Toast.makeText(this, "没有内存卡!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// 剩余内存大小
		if (!FileUtil.isEnoughMem())
		{
			Toast.makeText(this, "内存卡小于10M, 请进行清理!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// For an unknown imageType the title from the previous call stays.
		if(imageType == IMAGE_TYPE_ICON)
		{
			dialogImage.setTitle("您希望如何设置头像?");
		}
		else if(imageType == IMAGE_TYPE_COVER)
		{
			dialogImage.setTitle("您希望如何设置封面?");
		}
		
		// 图片选择
		dialogImage.setItems(imageTypes, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if(imageType == IMAGE_TYPE_ICON)
				{
					Intent intent = null;
					
					if (which == 0) 
					{
						// The camera writes the full photo to this file via EXTRA_OUTPUT, so
						// onActivityResult checks the file and ignores the returned Intent.
						imageFile = new File(Environment.getExternalStorageDirectory() + Config.imagePath, "temp.jpg"); 
						
						intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
						intent.putExtra("orientation", "portrait");
						
						startActivityForResult(intent, PICK_TYPE_ICON_CAMERA);
					}
					else 
					{
						// The icon gallery uses ACTION_GET_CONTENT and the cover gallery uses
						// ACTION_PICK. Both deliver the chosen image as data.getData().
						intent = new Intent(Intent.ACTION_GET_CONTENT, null);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						
						startActivityForResult(intent, PICK_TYPE_ICON_PHONE);
					}
				}
				else
				{
					Intent intent = null;
					
					if (which == 0) 
					{
						imageFile = new File(Environment.getExternalStorageDirectory() + Config.imagePath, "temp.jpg");
						
						intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
						
						startActivityForResult(intent, PICK_TYPE_COVER_CAMERA);
					}
					else 
					{
						intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						
						startActivityForResult(intent, PICK_TYPE_COVER_PHONE);
					}
				}
			}
		});
		
		dialogImage.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		switch (requestCode) 
		{
		// ICON拍摄照片
		case PICK_TYPE_ICON_CAMERA:
			// Success means the camera returned OK and temp.jpg exists; a cancel leaves any earlier
			// temp.jpg unused.
			imageFile = new File(Environment.getExternalStorageDirectory() + Config.imagePath, "temp.jpg");
			
			if(resultCode == RESULT_OK && imageFile.exists())
			{
				// 进行缩放
				zoomIcon(Uri.fromFile(imageFile));
			}
			
			break;
			
		// icon照片库
		case PICK_TYPE_ICON_PHONE: 
			// Only a null Intent stops the crop here; resultCode is not checked for gallery
			// results.
			if (data != null) 
			{
				// 进行缩放
				zoomIcon(data.getData());
			}
			
			break;
			
		// 设定icon
		case PICK_TYPE_ICON_CUT:
			if(data != null)
			{
				setIcon(data);
			}
			
			break;
			
		// COVER拍摄照片
		case PICK_TYPE_COVER_CAMERA:
			imageFile = new File(Environment.getExternalStorageDirectory() + Config.imagePath, "temp.jpg");
			
			if(resultCode == RESULT_OK && imageFile.exists())
			{
				// 进行缩放
				coverUri = Uri.fromFile(imageFile);
				// zoomCover then reassigns coverUri to temp.jpg. On the camera path, input and
				// output are the same file.
				zoomCover(coverUri);
			}
			
			break;
			
		// COVER照片库
		case PICK_TYPE_COVER_PHONE:
			if (data != null) 
			{
				// 进行缩放
				coverUri = data.getData();
				zoomCover(coverUri);
			}
			
			break;
			
		// 设定cover
		case PICK_TYPE_COVER_CUT:
			if(data != null)
			{
				// data is only checked for null; the image is read from coverUri, where zoomCover
				// had the crop write its output.
				setCover(coverUri);
			}
			
			break;
		}

		// super runs for every request code, handled or not.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// 缩放剪切icon
	private void zoomIcon(Uri uri)
	{
		// With return-data true, the crop returns a 240×240 square bitmap in the "data" extra,
		// which setIcon reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 240);
		intent.putExtra("outputY", 240);
		intent.putExtra("return-data", true);
		
		startActivityForResult(intent, PICK_TYPE_ICON_CUT);
	}

	// 缩放icon收尾工作
	private void setIcon(Intent picdata)
	{
        // With no extras, nothing is broadcast.
        Bundle extras = picdata.getExtras();
        
        if(extras != null)
        {
            Bitmap photo = extras.getParcelable("data");
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            
            byte[] iconImage = stream.toByteArray();
            
            // 发送到MineFragment进行图片设定
            HashMap<String, String> datasMap = new HashMap<String, String>();
            
            try 
            {
            	// ISO-8859-1 maps each byte 0–255 to exactly one char (0xFF becomes U+00FF), so
            	// the receiver can recover the exact JPEG bytes with getBytes("ISO-8859-1"). Every
            	// Java platform must support this charset.
            	datasMap.put(REFRESH_ICON, new String(iconImage, "ISO-8859-1"));
			} 
            catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			}
            
            // 刷新Fragment中的图片
            ActivityUtil.sendRefreshReceiver(ActivityUtil.REFRESH_TYPE_ICONCHANGE, datasMap);
        }
	}
	
	// 缩放剪切cover
	private void zoomCover(Uri uri)
	{
		// Cover crop: square 640×640, return-data false, so the result is written to the Uri given
		// as EXTRA_OUTPUT, not put in the Intent. That is temp.jpg, kept in coverUri for setCover,
		// so a photo picked from the gallery is never overwritten.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 640);
		intent.putExtra("return-data", false);
		intent.putExtra("scale", true);
		coverUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + Config.imagePath, "temp.jpg"));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, coverUri);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG);
		intent.putExtra("imageuri", uri);
		
		startActivityForResult(intent, PICK_TYPE_COVER_CUT);
	}
	
	// 缩放cover收尾工作
	private void setCover(Uri picUri)
	{
		byte[] coverImage = null;
		
		try 
        {
			ContentResolver cr = getContentResolver();
        	
            // openInputStream reads the file Uri of temp.jpg, as well as content Uris.
            InputStream in = cr.openInputStream(picUri);
            // decodeStream returns null for unreadable data. compress then throws a
            // NullPointerException, which the Exception catch absorbs, leaving coverImage null.
            Bitmap photo = BitmapFactory.decodeStream(in);
            in.close();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Covers use quality 85, while icons use 100; the full 640×640 cover is larger.
            photo.compress(Bitmap.CompressFormat.JPEG, 85, stream);
            
            coverImage = stream.toByteArray();
        } 
		catch (Exception e) 
        {
            e.printStackTrace();
		}
		catch (OutOfMemoryError e)
		{
			e.printStackTrace();
		}
		
		// 读取失败则不设定
		if (coverImage == null)
		{
			return;
		}
         
        // 发送到MineFragment进行图片设定
        HashMap<String, String> datasMap = new HashMap<String, String>();
        
        try 
        {
        	datasMap.put(REFRESH_COVER, new String(coverImage, "ISO-8859-1"));
		} 
        catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
        
        // 刷新Fragment中的图片
        ActivityUtil.sendRefreshReceiver(ActivityUtil.REFRESH_TYPE_COVERCHANGE, datasMap);
	}
}
