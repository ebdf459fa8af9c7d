/*
 * Shows read-only rows of Preserve items, each with the item name, product name and price. A null
 * or empty price is replaced by a placeholder text in the content color; any other price is shown
 * in red.
 */
package com.car.slave.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.model.Preserve;
import com.car.slave.util.structure.AbstractBaseAdapter;

public class ProgramResultAccessoryAdapter extends AbstractBaseAdapter<Preserve>{

    public ProgramResultAccessoryAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_program_result_accessory,null);
        }

        Preserve p = getItem(position);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView productName = (TextView) convertView.findViewById(R.id.productName);
        TextView productPrice = (TextView) convertView.findViewById(R.id.produtPrice);

        name.setText(p.itemName);
        productName.setText(p.productName);
        // This text is always overwritten by one of the two branches below.
        productPrice.setText(p.productPrice);
        // Null is tested first and the literal is the receiver of equals, so a null price takes
        // the placeholder branch without throwing.
        if(p.productPrice == null||"".equals(p.productPrice)){
            productPrice.setText("暂无报价");
            productPrice.setTextColor(context.getResources().getColor(R.color.car_text_content));
        }else{
            productPrice.setText(p.productPrice);
            productPrice.setTextColor(context.getResources().getColor(R.color.car_text_red));
        }

        return  convertView;
    }
}
