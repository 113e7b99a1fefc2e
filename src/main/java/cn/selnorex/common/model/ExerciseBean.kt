/*
 * Plain holder for one exercise record's time, type and measured values.
 */
package cn.selnorex.common.model

class ExerciseBean (var time: String,var exerciseType:Int,var step:Float,var calories:Float,var distance:Float,var sportTime:Float,var heartRate:Float) {

}
