<?xml version="1.0" encoding="UTF-8"?>
<model>
	<process name="orderProcess" start="start1" end="end1">
		<label lang="zh_CN">订单流程</label>
		<label lang="en_US">Order process</label>
		<has-action action="startProcessAction"/>
		<start-rule condition="true"/>
		<notice-rule condition="true" dialog-enabled="true" task-assign-mode="together">
			<executor-range range-expr="$getOrgUnitsByID(\&quot;ORG01\&quot;)" default-expr="currentPersonMember()">
				<kind>PSM</kind>
				<kind>DPT</kind>
			</executor-range>
			<occasion>finishProcess</occasion>
		</notice-rule>
		<place name="start1">
			<label lang="zh_CN">开始</label>
			<label lang="en_US">Start</label>
		</place>
		<place name="end1">
			<label lang="zh_CN">结束</label>
			<label lang="en_US">End</label>
		</place>
		<business-activity name="approve">
			<label lang="zh_CN">审批</label>
			<label lang="en_US">Approve</label>
			<input name="i1" unit="start1"/>
			<output name="o1" unit="check"/>
			<has-action action="saveOrderAction" data-model="/demo/order/data"/>
			<listener action="saveOrderAction" event="after" handler="afterSaveProcedure"/>
			<advance-rule condition="true" dialog-enabled="true"/>
			<execute-rule condition="true" task-assign-mode="together">
				<executor-range range-expr="$getOrgUnitsByID(\&quot;ORG01\&quot;)" default-expr="currentPersonMember()">
					<kind>PSM</kind>
				</executor-range>
			</execute-rule>
		</business-activity>
		<if-else-activity name="check" condition="$amount &gt; 1000">
			<label lang="zh_CN">金额大？</label>
			<label lang="en_US">Large amount?</label>
			<input name="i2" unit="approve">
				<label lang="zh_CN">审批后</label>
				<label lang="en_US">After approval</label>
			</input>
			<true-output name="t1" unit="notify">
				<label lang="zh_CN">是</label>
				<label lang="en_US">Yes</label>
			</true-output>
			<false-output name="f1" unit="end1">
				<label lang="zh_CN">否</label>
				<label lang="en_US">No</label>
			</false-output>
		</if-else-activity>
		<auto-activity name="notify">
			<label lang="zh_CN">通知</label>
			<label lang="en_US">Notify</label>
			<input name="i3" unit="check"/>
			<output name="o3" unit="end1"/>
			<has-action action="sendMailAction"/>
			<auto-action action="sendMailAction"/>
		</auto-activity>
		<arc from="start1" to="approve">
			<label lang="zh_CN">提交</label>
			<label lang="en_US">Submit</label>
		</arc>
		<arc from="notify" to="end1">
			<label lang="zh_CN">已通知</label>
			<label lang="en_US">Notified</label>
		</arc>
	</process>
</model>
