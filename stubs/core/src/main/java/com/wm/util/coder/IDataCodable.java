// Stand-in for the vendor's com.wm.util.coder.IDataCodable: an object that can present itself as IData.
package com.wm.util.coder;

import com.wm.data.IData;

public interface IDataCodable {

    IData getIData();
}
