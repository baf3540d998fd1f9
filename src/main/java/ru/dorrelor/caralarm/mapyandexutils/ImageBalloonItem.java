/*
 * Map balloon that inflates the custom_info_window layout into the model group and caches its
 * badge image, title and snippet views so the setters can fill them. inflateView has to run before
 * the setters: the image setters skip while badgeinfo is null, and the text setters use the views
 * directly. Every setter flags the item as changed after a real update, and the balloon listener
 * callbacks do nothing.
 */
package ru.dorrelor.caralarm.mapyandexutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.dorrelor.caralarm.R;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.overlay.balloon.OnBalloonListener;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class ImageBalloonItem extends BalloonItem implements OnBalloonListener {

	 protected ImageView badgeinfo;
     protected TextView titleinfo;
     protected TextView snippetinfo;
     Context mContext;
     
	public ImageBalloonItem(Context context, GeoPoint point) {
        super(context, point);
        mContext = context;
    }
	

	@Override
    public void inflateView(Context context) {
        // модель окошка редактирования
        model = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.custom_info_window, null);
        // получаем объекты контрола для последующего обращения к ним
        badgeinfo = (ImageView) model.findViewById(R.id.badgeinfo);
        titleinfo = (TextView) model.findViewById(R.id.titleinfo);
        snippetinfo = (TextView) model.findViewById(R.id.snippetinfo);
    }
	
    /**
     * Takes a drawable resource id; setImageBitmap below follows the same path for a ready bitmap.
     */
    public void setImageId(int resId){
        if(badgeinfo != null){
        	badgeinfo.setImageResource(resId);
            setChange(true);    // иначе изменения не отобразятся
        }
    }
    public void setImageBitmap(Bitmap bm){
        if(badgeinfo != null){
        	badgeinfo.setImageBitmap(bm);
            setChange(true);    // иначе изменения не отобразятся
        }
    }


    /**
     * A null text leaves the current title and the change flag untouched, so callers can pass
     * optional values.
     */
    public void setTitle(String text){
        if(text != null){
        	titleinfo.setText(text);
            setChange(true);    // иначе изменения не отобразятся
        }
    }
    
    /**
     * Same null rule as setTitle, applied to the snippet view.
     */
    public void setSnippet(String text){
        if(text != null){
        	snippetinfo.setText(text);
            setChange(true);    // иначе изменения не отобразятся
        }
    }

    public void setOnViewClickListener() {
    	return;
    }


	@Override
	public void onBalloonViewClick(BalloonItem balloon, View view) {
		
	}


	@Override
	public void onBalloonShow(BalloonItem balloon) {
		
	}


	@Override
	public void onBalloonHide(BalloonItem balloon) {
		
	}


	@Override
	public void onBalloonAnimationStart(BalloonItem balloon) {
		
	}


	@Override
	public void onBalloonAnimationEnd(BalloonItem balloon) {
		
	}

	
}
