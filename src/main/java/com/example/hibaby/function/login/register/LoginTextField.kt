/*
 * Compound input row that inflates a title label and an edit field into itself and sets both up at
 * construction time from the fieldTitle, fieldPlaceholder and fieldType XML attributes. A missing
 * title or placeholder attribute falls back to R.string.space.
 */
package com.example.hibaby.function.login.register

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.example.hibaby.R
import com.example.hibaby.utils.CommonUtils

class LoginTextField(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : LinearLayout(context, attributeSet, defStyleAttr) {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    init {
        LayoutInflater.from(context).inflate(R.layout.textfield_login,this,true)
        // The typed array stays open while all three attributes are read and is recycled at the
        // end of init.
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.LoginTextField, 0, 0)
        val titleLabel = resources.getText(typedArray.getResourceId(R.styleable.LoginTextField_fieldTitle,R.string.space))
        val title:TextView = findViewById(R.id.titleLB)
        title.text = titleLabel
        val phHintLabel = resources.getText(typedArray.getResourceId(R.styleable.LoginTextField_fieldPlaceholder,R.string.space))
        val textField : EditText = findViewById(R.id.tf)
        textField.hint = phHintLabel
        textField.setSingleLine()
        // The field type is the text of a string resource parsed as an integer, so non-numeric
        // text throws NumberFormatException; for example, text "2" gives inputType 3, while "1" is
        // kept as 1.
        val inputType : Int = Integer.parseInt(resources.getText(typedArray.getResourceId(R.styleable.LoginTextField_fieldType,1)).toString())
        if(inputType != 1){
            textField.inputType = inputType+1
        }else{
            textField.inputType  = inputType
        }
        CommonUtils.setEditTextInputSpace(textField)
        typedArray.recycle()
    }
}
