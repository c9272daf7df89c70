// 苍穹平台的替身（stand-in for the Kingdee Cosmic platform），按本项目的调用写成。
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
