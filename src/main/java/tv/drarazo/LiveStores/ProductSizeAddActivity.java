/*
 * Collects a size, colour and stock entry for a product and hands it back to the screen that
 * started this one. Pressing the add button runs SetProductSizeInfo, which checks the fields in
 * order. It then either returns them in a result Intent and finishes, or shows a toast for the
 * first empty field.
 */
package tv.drarazo.LiveStores;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import tv.drarazo.LiveStores.Entity.ProductSizeInfo;
import tv.drarazo.LiveStores.Lib.LiveStoresApplication;

//尺码添加
public class ProductSizeAddActivity extends Activity{

   //产品尺码相关信息
	ProductSizeInfo productSizeInfo = null;
   //产品尺码
   EditText txtSize = null;
   //产品颜色
   EditText txtColor = null;
   //产品价格
   EditText txtPrice = null;
   //产品库存与保存按钮
   EditText txtInventory = null;
   Button btnAdd = null;
   //初始化控件
   @Override
   protected void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	 //添加退出所有activity
		LiveStoresApplication.getInstance().addActivity(this);
		//去除activity的标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
       setContentView(R.layout.activity_productsizeadd);
       //尺码
       txtSize = (EditText)findViewById(R.id.activityProductSizeAdd_txtSize);
       //增加颜色
       txtColor = (EditText)findViewById(R.id.activityProductSizeAdd_txtColor);
       //产品价格
       txtPrice = (EditText)findViewById(R.id.activityProductSizeAdd_txtPrice);
       //产品库存
       txtInventory = (EditText)findViewById(R.id.activityProductSizeAdd_txtInventory);
       //保存按钮
       btnAdd = (Button)findViewById(R.id.activityProductSizeAdd_btnAdd);
       //监听保存事件
      
       btnAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			
				SetProductSizeInfo();
			}
		});
   }
   //校验输入并返回尺码信息
   private void SetProductSizeInfo(){
     // Checks run size, then colour, then stock, so only the first empty field is reported. Text
     // made only of spaces passes, since only its length is tested.
     if (!(txtSize.getText()==null || txtSize.getText().length()<=0)) {
       if (!(txtColor.getText()==null || txtColor.getText().length()<=0)) {
			if (!(txtInventory.getText()==null || txtInventory.getText().length()<=0)) {
				Intent intent = new Intent();
				// Values go back as strings under the keys Size, Color and Inventory; the stock
				// text is not parsed to a number here.
				intent.putExtra("Size", txtSize.getText().toString());
				intent.putExtra("Color", txtColor.getText().toString());	
				intent.putExtra("Inventory", txtInventory.getText().toString());	
				// The caller gets result code 100, not RESULT_OK, together with this Intent.
				this.setResult(100, intent);	
				finish();
			}else{
				Toast.makeText(this, "商品库存不能为空", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, "商品颜色不能为空", Toast.LENGTH_SHORT).show();
		}
	 }else{
		 Toast.makeText(this, "商品尺寸不能为空", Toast.LENGTH_SHORT).show();
	 }
   }
}
