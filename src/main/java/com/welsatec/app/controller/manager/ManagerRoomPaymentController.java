/*
 * Manages DmRoomPayment rows: a paged list, optionally filtered by room size type, newest first; a
 * save that stores the posted entity as an insert or update; and removal by id.
 */
package com.welsatec.app.controller.manager;

import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.welsatec.app.pojos.dao.DmRoomPayment;
import com.welsatec.app.pojos.dto.DmRoomPaymentPageDTO;
import com.welsatec.app.pojos.dto.specialty.IdDTO;
import com.welsatec.app.service.DmRoomPaymentService;
import com.kepai.base.pojos.ApiResp;

import java.util.List;

import javax.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/manager/room/payment")
@RequiredArgsConstructor
public class ManagerRoomPaymentController {

    /**
     * Injected through the constructor that RequiredArgsConstructor generates for this final
     * field.
     */
    private final DmRoomPaymentService dmRoomPaymentService;

    @GetMapping("/page")
    public ApiResp<List<DmRoomPayment>> getApplicationByStudent(DmRoomPaymentPageDTO dto) {
        // The roomSizeType condition applies only when the value is non-null. Deleted rows are
        // always excluded.
        Page<DmRoomPayment> page = dmRoomPaymentService.page(dto.pageObj(), new LambdaQueryWrapper<DmRoomPayment>()
                .eq(ObjectUtil.isNotNull(dto.getRoomSizeType()), DmRoomPayment::getRoomSizeType, dto.getRoomSizeType())
                .eq(DmRoomPayment::getIsDeleted, 0)
                .orderByDesc(DmRoomPayment::getCreateTime));
        return ApiResp.respOK(page);
    }

    @PostMapping("/save")
    public  ApiResp<String> save(@RequestBody @Valid DmRoomPayment dto) {
        // The request body is the entity itself, so the posted id alone decides between insert and
        // update.
        dmRoomPaymentService.saveOrUpdate(dto);
        return ApiResp.respOK("");
    }

    @PostMapping("/delete")
    public ApiResp<String> delete(@RequestBody @Valid IdDTO dto) {
        // Takes the IdDTO from the specialty package, not the base one imported in the other
        // controllers.
        dmRoomPaymentService.removeById(dto.getId());
        return ApiResp.respOK("");
    }

}
