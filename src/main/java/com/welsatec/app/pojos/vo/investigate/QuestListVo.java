/*
 * Holds one listing row as a Lombok @Data bean; unlike LouQuestRecordPageVo it carries no lou id,
 * floor id or college name.
 */
package com.welsatec.app.pojos.vo.investigate;

import lombok.Data;

/**
 * @Title: QuestListVo
 * @Package:com.welsatec.app.pojos.vo.investigate
 */
@Data
public class QuestListVo {
    private String id;
    
    private String address;

    
    private String louName;

    
    private String floorName;

    
    private String isInspect;
    
    private String userName;
    
    private String inspectCount;
    
    private String feedbackCount;
}
