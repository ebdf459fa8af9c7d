/*
 * Shows Preserve items, each with its item name, chosen product and price, and lets the user
 * delete items in an edit mode or swap an item's product through a pop-up. The CarPreserve given
 * at construction is passed to that pop-up along with the item's itemId. A pick there writes the
 * product's id, name and price into the Preserve in place, refreshes the list, then calls the
 * optional callback. Toggling edit mode redraws all rows, so the delete buttons appear or
 * disappear together.
 */
package com.car.slave.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.model.CarPreserve;
import com.car.slave.model.Preserve;
import com.car.slave.model.Product;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.util.structure.AbstractBaseAdapter;
import com.car.slave.view.CarPreserveChoosePopView;

/*
 * 维保申请 检测结果 套餐
 * **/
public class ProgramApplyConfirmAdapter extends AbstractBaseAdapter<Preserve>{

    private final CarPreserve carPreserve;
    /**
     * Starts off, and only toogleEdited changes it; each row reads it to show or hide its delete
     * button.
     */
    private boolean isEdited = false;
    /**
     * Optional; called only after a product swap, not after a delete.
     */
    private ProgramApplyConfirmCallback callback;

    public ProgramApplyConfirmAdapter(Context context,CarPreserve carPreserve) {
        super(context);
        this.carPreserve = carPreserve;
    }

    public void toogleEdited(){
        this.isEdited = !isEdited;
        notifyDataSetChanged();
    }

    public boolean isEdited(){
        return this.isEdited;
    }

    public void setCallback(ProgramApplyConfirmCallback callback) {
        this.callback = callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_program_apply_confirm,null);
        }

        final Preserve p = getItem(position);
        final TextView name = (TextView) convertView.findViewById(R.id.name);
        final TextView productName = (TextView) convertView.findViewById(R.id.productName);
        final TextView productPrice = (TextView) convertView.findViewById(R.id.produtPrice);
        name.setText(p.itemName);

        productName.setText(p.productName);
        // A null or empty price shows a placeholder text in the content color; any other value is
        // shown as given in the red color.
        if(p.productPrice == null||"".equals(p.productPrice)){
            productPrice.setText("暂无报价");
            productPrice.setTextColor(context.getResources().getColor(R.color.car_text_content));
        }else{
            productPrice.setText(p.productPrice);
            productPrice.setTextColor(context.getResources().getColor(R.color.car_text_red));
        }

        // Rebound on every call because the view may be recycled for a different Preserve.
        setProductChooseListener(convertView,carPreserve,p);

        final ImageView delete = (ImageView) convertView.findViewById(R.id.delete);
        delete.setVisibility(isEdited ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the row's item from the adapter's own list, then redraws so the
                // remaining rows shift up.
                getData().remove(p);
                notifyDataSetChanged();
            }
        });

        return  convertView;
    }


    private void setProductChooseListener(final View convertView, final CarPreserve carPreserve, final Preserve preserve) {
        ImageView changePreserve = (ImageView) convertView.findViewById(R.id.changePreserve);
        // The change button is visible only when the item already has a product id; INVISIBLE
        // keeps its space in the row.
        if(preserve.productId!=null&&!"".equals(preserve.productId)){
            changePreserve.setVisibility(View.VISIBLE);
        }else{
            changePreserve.setVisibility(View.INVISIBLE);
        }
        changePreserve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCarPreserveChoosePopView(convertView,carPreserve,preserve);
            }
        });

    }

    private void showCarPreserveChoosePopView(View v,CarPreserve carPreserve,final Preserve preserve){
        // The context is cast to AbstractActivity, so this adapter must be created with such an
        // activity or the cast throws ClassCastException.
        CarPreserveChoosePopView cpcp = new CarPreserveChoosePopView((AbstractActivity)context,carPreserve,preserve.itemId);
        cpcp.setCallback(new CarPreserveChoosePopView.CarPreserveChooseCallback() {
            @Override
            public void invoke(Product product) {
               preserve.productId = product.id;
               preserve.productName = product.name;
               preserve.productPrice = product.price;
               notifyDataSetChanged();
                if(callback != null){
                    callback.invoke();
                }
            }
        });
        cpcp.showAtLocation(v,0,0,0);
    }

    public interface ProgramApplyConfirmCallback{
        void invoke();
    }

}
