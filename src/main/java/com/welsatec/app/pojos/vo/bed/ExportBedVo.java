/*
 * Defines one exported spreadsheet row of bed data; easypoi turns each annotated field into a
 * column with the given title and width.
 */
package com.welsatec.app.pojos.vo.bed;

import cn.afterturn.easypoi.excel.annotation.Excel;
import lombok.Data;

/**
 * @Description: 导出床位信息
 */
@Data
public class ExportBedVo {

   @Excel(name = "宿舍区",width = 25)
   private String campusName;

   @Excel(name = "楼幢",width = 20)
   private String louName;

   @Excel(name = "楼层",width = 20)
   private String floorName;

   @Excel(name = "房间号",width = 20)
   private String roomName;

   /**
    * Both counts here are Strings, so callers must turn the numbers into text before filling the
    * row.
    */
   @Excel(name = "床位数量",width = 20)
   private String bedNumber;

   @Excel(name = "剩余床位",width = 20)
   private String surplusCount;

   @Excel(name = "宿舍类型",width = 25)
   private String type;

   @Excel(name = "当前状态",width = 25)
   private String status;


}
