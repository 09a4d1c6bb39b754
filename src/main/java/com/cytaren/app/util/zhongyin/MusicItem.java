/*
 * A list-row widget that inflates widget_music into itself and shows a track title and a name. Its
 * lower row starts hidden. In the XML-inflated form, the xiala image toggles that row open and
 * closed, with updown holding the current state. The four images are public so the owner can
 * attach its own click handlers.
 */
package com.cytaren.app.util.zhongyin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytaren.app.R;

public class MusicItem extends LinearLayout {

	private TextView music_tv;
	private TextView name_tv;
	public ImageView xiala_img;
	public ImageView cailing_img;
	public ImageView quanqu_img;
	public ImageView lingsheng_img;
	private LinearLayout layout_xia;
	private LinearLayout layout_shang;
	/**
	 * True while layout_xia is visible. It starts false to match the GONE set in the constructor.
	 */
	private boolean updown=false;
	
	public MusicItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root adds the layout's views as children of this
		// LinearLayout, so the findViewById calls below search inside it.
		inflater.inflate(R.layout.widget_music, this);
		music_tv=(TextView) findViewById(R.id.music_tv);
		name_tv=(TextView) findViewById(R.id.name_tv);
		xiala_img=(ImageView) findViewById(R.id.xiala_img);
		cailing_img=(ImageView) findViewById(R.id.cailing_img);
		quanqu_img=(ImageView) findViewById(R.id.quanqu_img);
		lingsheng_img=(ImageView) findViewById(R.id.lingsheng_img);
		layout_shang=(LinearLayout) findViewById(R.id.layout_shang);
		layout_xia=(LinearLayout) findViewById(R.id.layout_xia);
		layout_xia.setVisibility(View.GONE);
		
		xiala_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap flips the lower row between VISIBLE and GONE and keeps updown in step.
				if(updown==false){
					layout_xia.setVisibility(View.VISIBLE);
					
					updown=true;
				}else{
					layout_xia.setVisibility(View.GONE);
					updown=false;
				}
				
			}
		});
	}
     /**
      * Does the same inflation and lookups as the XML constructor, but attaches no toggle to
      * xiala_img, so the lower row stays hidden.
      */
     public MusicItem(Context context){
    	super(context);
    	LayoutInflater inflater = (LayoutInflater) context
 				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 		inflater.inflate(R.layout.widget_music, this);
 		music_tv=(TextView) findViewById(R.id.music_tv);
		name_tv=(TextView) findViewById(R.id.name_tv);
		xiala_img=(ImageView) findViewById(R.id.xiala_img);
		cailing_img=(ImageView) findViewById(R.id.cailing_img);
		quanqu_img=(ImageView) findViewById(R.id.quanqu_img);
		lingsheng_img=(ImageView) findViewById(R.id.lingsheng_img);
		layout_shang=(LinearLayout) findViewById(R.id.layout_shang);
		layout_xia=(LinearLayout) findViewById(R.id.layout_xia);
		layout_xia.setVisibility(View.GONE);
     }
	/**
	 * Sets the title text; setName sets the second text view the same way.
	 */
	public void setMusic(String music){
		music_tv.setText(music);
	}
	public void setName(String name){
		name_tv.setText(name);
	}
	
}
