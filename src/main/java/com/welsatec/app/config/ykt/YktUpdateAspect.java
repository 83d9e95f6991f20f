/*
 * Around-advice for methods carrying YktUpdate: it reads the annotation, turns the first argument
 * into a property map and looks up the no and id properties it names. After the target method
 * returns, it gathers identifying numbers (the direct no, plus a number fetched from the student,
 * housemaster or manager record chosen by type) and hands the list to
 * DmUserYktService.whenAuthChange. The target's return value is passed back unchanged.
 */
package com.welsatec.app.config.ykt;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.welsatec.app.pojos.dao.DmModeHousemaster;
import com.welsatec.app.pojos.dao.DmModeStudent;
import com.welsatec.app.service.DmModeHousemasterService;
import com.welsatec.app.service.DmModeStudentService;
import com.welsatec.app.service.DmUserYktService;
import com.kepai.base.pojos.dao.AuthManager;
import com.kepai.base.service.AuthManagerService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class YktUpdateAspect {

    @Autowired
    DmUserYktService yktService;
    @Autowired
    AuthManagerService managerService;
    @Autowired
    DmModeHousemasterService housemasterService;
    @Autowired
    DmModeStudentService studentService;

    /**
     * Matches every method annotated with YktUpdate; around binds to it by this method's name.
     */
    @Pointcut(value = "@annotation(com.welsatec.app.config.ykt.YktUpdate)")
    public void methodArgs() {
    }


    @Around(value = "methodArgs()")
    public Object around(ProceedingJoinPoint joinPoint) throws Throwable {
        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        Method method = signature.getMethod();
        YktUpdate yktUpdate = method.getAnnotation(YktUpdate.class);
        String id = yktUpdate.id();
        String no = yktUpdate.no();
        String type = yktUpdate.type();
        Map<String, Object> allParams = new HashMap<>(16);
        // Only the first argument is inspected; with no arguments the map stays empty and both
        // lookups below give null.
        if (joinPoint.getArgs().length > 0) {
            Object reqObj = joinPoint.getArgs()[0];
            allParams.putAll(BeanUtil.beanToMap(reqObj));
        }
        // The annotation values are property names; these lines replace them with that property's
        // value as a string, or null if the property is absent.
        id = MapUtil.getStr(allParams, id);
        no = MapUtil.getStr(allParams, no);
        // The target runs first; if it throws, the exception propagates and whenAuthChange is
        // never reached.
        Object response = joinPoint.proceed(joinPoint.getArgs());
        //获取工号或学号
        List<String> noList = new ArrayList<>();
        if (!StrUtil.isEmpty(no)) {
            noList.add(no);
        }
        if (StrUtil.isNotEmpty(id)) {
            // A type other than 1, 2 or 3 adds nothing for id, and an id with no matching record
            // is skipped.
            if (StrUtil.equals(type, "1")) {
                //学生
                DmModeStudent student = studentService.getById(id);
                if (ObjectUtil.isNotEmpty(student)) {
                    noList.add(student.getStudentNumber());
                }
            } else if (StrUtil.equals(type, "2")) {
                //宿管
                DmModeHousemaster housemaster = housemasterService.getById(id);
                if (ObjectUtil.isNotEmpty(housemaster)) {
                    noList.add(housemaster.getNo());
                }
            } else if (StrUtil.equals(type, "3")) {
                //管理员
                AuthManager manager = managerService.getById(id);
                if (ObjectUtil.isNotEmpty(manager)) {
                    noList.add(manager.getAccount());
                }
            }
        }
        // Called even when noList is empty.
        yktService.whenAuthChange(noList);
        return response;
    }

}
